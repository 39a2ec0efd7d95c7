/*
 * These tests call each function of the launch module through Game and check the effect on
 * Robolectric's shadows: started intents, granted permissions and notifications. Calls made with
 * an index are answered through Game.answers, and data(index) expects exactly one answer and reads
 * its "data" object. Functions that return a value are read as strings through invokeReturn. There
 * is no @Before here, so tests that need clean state call Game.reset themselves.
 */
package spine

import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import com.landaren.combo.common.ComboNetClient
import com.torvinor.framework.TorviNor
import com.torvinor.openapi.ComboApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Game

/** Module "launch", each function as the game calls it. */
@RunWith(RobolectricTestRunner::class)
class LaunchJobsTest {
    /**
     * A getter, so every use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun data(index: Int) = Game.answers(index).single().getJSONObject("data")

    @Test
    fun userAgreementIsSkippedUnderAutoTest() {
        // With auto test enabled, both agreement calls answer ret 0.
        Game.invoke("launch_enable_auto_test", "true")
        Game.invoke("launch_show_user_agreement", "{}", 2)
        assertEquals(0, data(2).getInt("ret"))
        Game.invoke("launch_show_user_agreement_with_parameters", "{}", 3)
        assertEquals(0, data(3).getInt("ret"))
    }

    @Test
    fun openUrlOpensTheBrowser() {
        Game.invoke("launch_open_url", "https://example.org/page")
        // The URL becomes the started intent's data unchanged.
        assertEquals("https://example.org/page", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun permissionIsOpenOnlyWhenGranted() {
        Game.reset()
        // Permission state is read at call time and returned as the string "false" before the
        // grant and "true" after it.
        assertEquals("false", Game.invokeReturn("launch_is_permission_open", "android.permission.CAMERA"))
        shadowOf(app).grantPermissions("android.permission.CAMERA")
        assertEquals("true", Game.invokeReturn("launch_is_permission_open", "android.permission.CAMERA"))
    }

    @Test
    fun requestPermissionAnswersAgreeAtOnceWhenGranted() {
        Game.reset()
        shadowOf(app).grantPermissions("android.permission.CAMERA")
        // The permission is already granted, so the answer arrives at once with data "0".
        Game.invoke("launch_request_permission", "android.permission.CAMERA", 4)
        assertEquals("0", data(4).getString("data"))
    }

    @Test
    fun requestPermissionAnswersTheUsersRefusal() {
        // No answer exists until a result comes through TorviNor.onRequestPermissionsResult, which
        // the test calls with the code the activity actually requested.
        Game.invoke("launch_request_permission", "android.permission.RECORD_AUDIO", 5)
        assertTrue(Game.answers(5).isEmpty())
        val request = shadowOf(ComboApplication.getCurrentActivity()).lastRequestedPermission
        TorviNor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // A refusal answers "1" or "2", and the test accepts either.
        assertTrue(data(5).getString("data") in listOf("1", "2"))
        // a repeated result, or one in the SDK's range that it never asked for, reaches no callback
        TorviNor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        TorviNor.onRequestPermissionsResult(request.requestCode + 1, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(1, Game.answers(5).size)
    }

    @Test
    fun notificationsAreOpenAndTheSettingOpens() {
        // Reported open with no setup of the notification manager.
        assertEquals("true", Game.invokeReturn("launch_is_notification_open"))
        Game.invoke("launch_open_notification_setting")
        // Opening the setting starts the app notification settings action.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun uiAutoTestMarksRequests() {
        Game.invoke("launch_enable_ui_auto_test", "true")
        // The flag lands on ComboNetClient's static enableUiAutoTest.
        assertTrue(ComboNetClient.enableUiAutoTest)
    }

    @Test
    fun diskFreeSpaceIsANumber() {
        // Returned as a decimal string; only non-negative is checked, since free space varies.
        assertTrue(Game.invokeReturn("launch_get_disk_free_space")!!.toLong() >= 0)
    }

    @Test
    fun notificationIsShownAndDeleted() {
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The id in the params becomes the notification id, so 7 is used both to look it up and to
        // delete it.
        Game.invoke("launch_show_notification", """{"id":7,"title":"T","content":"C"}""")
        assertNotNull(manager.getNotification(7))
        Game.invoke("launch_del_notification", "7")
        assertNull(manager.getNotification(7))
    }
}
