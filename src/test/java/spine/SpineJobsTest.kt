/*
 * These tests check SDK init and the "all" and "info" modules by reading the static holders those
 * calls write: ConfigCenter, SDKInfo and ComboInternal.info(). They also check how calls to
 * unknown functions or unknown modules are answered, and that a registered interceptor sees calls.
 * The prefix before the first underscore names the module and the rest is the method name, as the
 * interceptor test shows. Only the init test resets Game, so state such as the environment can
 * carry over between these tests.
 */
package spine

import com.landaRen.support.utils.FontNameUtils
import com.landaren.combo.MHYCombo
import com.landaren.combo.base.IInvokeInterceptor
import com.landaren.combo.base.Invocation
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Game

/** MHYCombo init and the modules "all" and "info", and how unknown calls are answered. */
@RunWith(RobolectricTestRunner::class)
class SpineJobsTest {

    @Test
    fun initSetsEnvironmentGameBizAndLanguage() {
        Game.reset()
        // Arguments are environment, game biz and language; environment 2 shows up both in
        // ConfigCenter's current config and in SDKInfo.envInfo.
        MHYCombo.init(2, "game_global", "fr")
        assertEquals(2, ConfigCenter.currentConfig().env)
        assertEquals(2, SDKInfo.envInfo.env)
        assertEquals("game_global", SDKInfo.gameBiz())
        // The language is stored as the internal name FontNameUtils gives for "fr", not as the
        // code passed in.
        assertEquals(FontNameUtils.getInternalLangName("fr"), SDKInfo.callerInfo.language)
    }

    @Test
    fun allSetsDeviceIdThatInfoGivesBack() {
        Game.invoke("all_set_device_id", "device-42")
        assertEquals("device-42", Game.invokeReturn("info_get_device_id"))
    }

    @Test
    fun allSetsEnvironmentAlone_andWithGameBiz() {
        // set_environment takes a bare number string, while set_env_and_gamebiz takes JSON with
        // env given as a string.
        Game.invoke("all_set_environment", "1")
        assertEquals(1, ConfigCenter.currentConfig().env)
        Game.invoke("all_set_env_and_gamebiz", """{"env":"2","game_biz":"game_global"}""")
        assertEquals(2, SDKInfo.envInfo.env)
        assertEquals("game_global", SDKInfo.callerInfo.gameBiz)
    }

    @Test
    fun allSetsLanguage() {
        Game.invoke("all_set_language", "ja")
        assertEquals(FontNameUtils.getInternalLangName("ja"), SDKInfo.callerInfo.language)
    }

    @Test
    fun allSetVolumeGivesNoAnswer() {
        // set_volume gives no answer even when called with an index.
        Game.invoke("all_set_volume", "40", 4)
        assertTrue(Game.answers(4).isEmpty())
    }

    @Test
    fun infoGivesIdsAndKeepsGameParameters() {
        // The channel id comes back as "1".
        assertEquals("1", Game.invokeReturn("info_get_channel_id"))
        Game.invoke("info_set_game_parameters", """{"game":"g1","game_biz":"biz1"}""")
        assertEquals("g1", ComboInternal.info().getGame())
        assertEquals("biz1", ComboInternal.info().getGameBiz())
        // "os_cht" maps to "zh-tw".
        assertEquals("zh-tw", Game.invokeReturn("info_get_region_multiple_language", "os_cht"))
        assertTrue(JSONObject(Game.invokeReturn("info_get_native_device_info")!!).has("device_model"))
    }

    @Test
    fun unknownFunctionAnswersMinus10() {
        // An unknown function in any of the three modules answers ret -10 as an int inside the
        // callback's data.
        Game.invoke("all_no_such", "{}", 7)
        Game.invoke("launch_no_such", "{}", 8)
        Game.invoke("info_no_such", "{}", 9)
        for (index in 7..9) {
            assertEquals(-10, Game.answers(index).single().getJSONObject("data").getInt("ret"))
        }
        // Through invokeReturn, the same case returns JSON whose ret is read as the string "-10",
        // and so does an unknown module prefix.
        assertEquals("-10", JSONObject(Game.invokeReturn("launch_no_such")!!).getString("ret"))
        assertEquals("-10", JSONObject(Game.invokeReturn("nomodule_x")!!).getString("ret"))
    }

    @Test
    fun registeredInterceptorSeesTheCallAndPassesItOn() {
        val seen = mutableListOf<String>()
        // The interceptor must call proceed for the call to go on; it records the method name
        // without the module prefix.
        MHYCombo.registerInvokeInterceptor(object : IInvokeInterceptor {
            override fun intercept(invocation: Invocation) {
                seen.add(invocation.invokePath.methodName)
                invocation.proceed()
            }
        })
        Game.invoke("launch_no_such", "{}", 3)
        assertEquals(listOf("no_such"), seen)
        // Once passed on, the unknown-function call is still answered exactly once.
        assertEquals(1, Game.answers(3).size)
    }
}
