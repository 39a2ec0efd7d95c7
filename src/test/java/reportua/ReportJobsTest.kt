/*
 * These tests follow report events from a game call or an SDK trace to the stub server. Events are
 * first written to a local store by persistence handler threads. An upload round on ReportWorker's
 * handler then sends them to ReportState, and they leave the store only once the upload was
 * accepted. The tests drive these threads by hand: flushStores idles the loopers of the
 * persistence threads found by name, and reportRound advances ReportWorker's looper by 10 seconds.
 * Game and ReportState are reset before each test.
 */
package reportua

import android.os.HandlerThread
import com.torvinor.framework.module.report.PersistenceWorker
import com.torvinor.framework.module.report.ReportWorker
import com.torvinor.framework.module.report.db.ReportEventDao
import com.torvinor.module.platform.trace.MDKTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ReportState
import testsupport.Game
import java.time.Duration

/** Module "report" and the SDK's trace events: stored, uploaded, removed once the server took them. */
@RunWith(RobolectricTestRunner::class)
class ReportJobsTest {

    @Before
    fun setUp() {
        Game.reset()
        ReportState.reset()
    }

    /**
     * Finds live HandlerThreads by exact name among all JVM threads; if a thread has not started
     * yet the list is empty and nothing is flushed.
     */
    private fun threads(name: String) =
        Thread.getAllStackTraces().keys.filterIsInstance<HandlerThread>().filter { it.name == name && it.isAlive }

    /** Lets the persistence threads write what was queued. */
    private fun flushStores() = listOf("report-persistence-thread", "persistence-thread").forEach { n ->
        threads(n).forEach { shadowOf(it.looper).idle() }
    }

    /** One upload round of the game's reports (every 10 s). */
    private fun reportRound() = shadowOf(ReportWorker.sHandler.looper).idleFor(Duration.ofSeconds(10))

    private fun reportLevelUp() {
        // set_info comes first so that the event carries the applicationId 2001 and uid checked
        // after the upload.
        Game.invoke("report_set_info", """{"applicationId":2001,"applicationName":"demo","client_version":"1.2.0","uid":"role-7"}""")
        // c_body holds JSON as a string value, so its inner quotes are JSON-escaped.
        Game.invoke("report_report_events", """{"event_id":301,"event_name":"level_up","c_body":"{\"lv\":2}","level":"2"}""")
        // Without the flush the event may still sit in a persistence thread's queue, and the store
        // count would read 0.
        flushStores()
    }

    @Test
    fun reportedEventIsStoredThenUploadedAndRemoved() {
        reportLevelUp()
        // The event is stored before any upload round has run.
        assertEquals(1, ReportEventDao.count())
        reportRound()
        val event = ReportState.events.single()
        // applicationId sits at the top level, and log_info and user_info sit inside
        // uploadContent; the level param "2" ends up as user_info.level.
        assertEquals(2001, event["applicationId"].asInt)
        val content = event.getAsJsonObject("uploadContent")
        assertEquals(301, content.getAsJsonObject("log_info")["action_id"].asInt)
        assertEquals("role-7", content.getAsJsonObject("user_info")["uid"].asString)
        assertEquals("2", content.getAsJsonObject("user_info")["level"].asString)
        assertEquals(0, ReportEventDao.count())
    }

    @Test
    fun refusedUploadKeepsEventsForTheNextRound() {
        // While uploads are refused the event stays stored and the server records nothing;
        // clearing the flag lets the next round upload it and empty the store.
        ReportState.refuseUploads = true
        reportLevelUp()
        reportRound()
        assertEquals(1, ReportEventDao.count())
        assertTrue(ReportState.events.isEmpty())
        ReportState.refuseUploads = false
        reportRound()
        assertEquals(1, ReportState.events.size)
        assertEquals(0, ReportEventDao.count())
    }

    @Test
    fun eventWithoutIdIsDropped() {
        Game.invoke("report_set_info", """{"applicationId":2001,"applicationName":"demo"}""")
        // With no event_id in the params, nothing reaches the store.
        Game.invoke("report_report_events", """{"event_name":"no_id"}""")
        flushStores()
        assertEquals(0, ReportEventDao.count())
    }

    @Test
    fun fullStoreDropsItsOldestShareBeforeWriting() {
        // Both static limits are saved and restored in finally, because they are shared by every
        // test in the JVM.
        val (limit, share) = PersistenceWorker.persistenceLimitation to PersistenceWorker.deprecatedPercentage
        PersistenceWorker.persistenceLimitation = 4
        PersistenceWorker.deprecatedPercentage = 50
        try {
            (1..6).forEach { PersistenceWorker.persistenceRecord("e$it") }
            // Worked case with limit 4 and 50%: e1..e4 fill the store, then writing e5 first drops
            // 2 of 4, the oldest e1 and e2, leaving e3..e5; e6 brings the count back to 4.
            assertEquals(4, ReportEventDao.count())
            // queryCountEvents(10) returns up to 10 stored events, oldest first, as the expected
            // order shows.
            assertEquals(listOf("e3", "e4", "e5", "e6"), ReportEventDao.queryCountEvents(10))
        } finally {
            PersistenceWorker.persistenceLimitation = limit
            PersistenceWorker.deprecatedPercentage = share
        }
    }

    @Test
    fun traceEventIsStoredAndUploaded() {
        // Trace events go through "trace-report-thread" and not through ReportWorker's handler, so
        // that thread's looper is the one advanced.
        MDKTracker.tracePay(MDKTracker.PayEvent.TYPE_ALIPAY, MDKTracker.PayEvent.STAGE_FETCH_PRICE)
        flushStores()
        threads("trace-report-thread").forEach { shadowOf(it.looper).idleFor(Duration.ofSeconds(10)) }
        // Trace uploads use camelCase keys (logInfo, actionId, cBody), unlike the snake_case
        // log_info and action_id of game reports.
        val logInfo = ReportState.events.single().getAsJsonObject("uploadContent").getAsJsonObject("logInfo")
        assertEquals(1008, logInfo["actionId"].asInt)
        assertTrue(logInfo["cBody"].asString.contains("\"stage\":1"))
    }
}
