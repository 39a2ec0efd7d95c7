/*
 * Calls AccountService.createTicket against the loopback stub server, with a different route
 * installed for its path in each case. withRoute puts a handler in place and always restores the
 * previous one afterwards. result() subscribes to the call and pumps the main looper until the
 * success or the error arrives.
 */
package platform

import android.os.Looper
import com.dalvivex.sdk.platform.common.http.AccountService
import com.dalvivex.sdk.platform.entity.TicketEntity
import com.landaRen.support.http.APIException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Call
import server.StubServer
import testsupport.Game

/** The account API's envelope: data on retcode 0, else the server's code and message as an error. */
@RunWith(RobolectricTestRunner::class)
class AccountServiceTest {
    private val path = "/account/api/createTicket"

    private fun withRoute(route: (Call) -> Any?, block: () -> Unit) {
        val server = Game.server()
        val old = server.routes[path]
        server.routes[path] = route
        // finally puts back the earlier route, or removes the path, so a failed assertion does not
        // leave this route for later tests.
        try { block() } finally { if (old != null) server.routes[path] = old else server.routes.remove(path) }
    }

    /** Waits for the answer, which arrives on the main thread. */
    private fun result(): Any? {
        var answer: Any? = null
        var done = false
        AccountService.createTicket("en", """{"account_id":"1"}""".toRequestBody("application/json".toMediaType()))
            .subscribe({ answer = it; done = true }, { answer = it; done = true })
        // Polls for up to 5 s, idling the main looper every 20 ms so the callback posted there can
        // run.
        val end = System.currentTimeMillis() + 5000
        while (!done && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("no answer", done)
        return answer
    }

    @Test
    fun dataOfASuccessAndCodeOfARefusal() {
        // The route echoes account_id from the request body, so "t-1" proves the body reached the
        // server.
        withRoute({ c -> StubServer.ok(mapOf("ticket" to "t-" + c.str("account_id"), "x-lang" to c.headers["x-lang"])) }) {
            assertEquals("t-1", (result() as TicketEntity).ticket)
        }
        withRoute({ StubServer.fail(-3205, "ticket invalid") }) {
            val error = result() as APIException
            assertEquals(-3205, error.code)
            assertEquals("ticket invalid", error.describe)
            // isTicketInvalid is true for code -3205.
            assertTrue(error.isTicketInvalid())
        }
    }
}
