/*
 * Drives the trace, URL-check and DNS-info calls through their static entry points under
 * Robolectric, with ShadowMTRInterface installed and the com.landaren.mtr package instrumented,
 * and checks the JSON each one delivers. Each trace or URL-check call returns a task id at once
 * and later passes a JSON string to the callback. Results parses that string, stores it under the
 * id and counts a latch down. So a test makes its calls first, then awaits, then reads byTask by
 * the ids it got back. The URL test needs the local stub server listening first, and the DNS test
 * replaces the shadow connectivity manager's networks before asking.
 */
package fpfontad

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.NetworkInfo
import com.landaren.mtr.MiHoYoMTRCallback
import com.landaren.mtr.MiHoYoMTRManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import server.FpFontState
import server.StubServer
import shadows.ShadowMTRInterface
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The network trace that the game calls through MiHoYoMTRManager's static API. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMTRInterface::class], instrumentedPackages = ["com.landaren.mtr"])
class NetworkTraceTest {

    /** Collects callback results by task id. */
    private class Results(count: Int) : MiHoYoMTRCallback {
        /**
         * A concurrent map, because it is written from whichever thread delivers a callback and
         * read by the test. A repeated task id would overwrite the earlier result.
         */
        val byTask = ConcurrentHashMap<Int, JSONObject>()
        /**
         * Counts down once per delivered result of either kind. A callback beyond count still
         * lands in byTask, and the latch stays at zero.
         */
        private val done = CountDownLatch(count)
        /**
         * Trace and URL-check results both go through add, so one collector serves both kinds of
         * call.
         */
        override fun MTRCallback(nTaskID: Int, result: String) = add(nTaskID, result)
        override fun UrlUsageCallback(nTaskID: Int, result: String) = add(nTaskID, result)
        private fun add(id: Int, result: String) {
            // JSONObject throws on a result that is not a JSON object. countDown is then skipped,
            // and await fails after its timeout.
            byTask[id] = JSONObject(result)
            done.countDown()
        }
        /**
         * Fails the test if fewer than count results arrive within 10 seconds.
         */
        fun await() = assertTrue("no result in time", done.await(10, TimeUnit.SECONDS))
    }

    @Test
    fun traceDeliversEachResultWithTheTaskIdItReturned() {
        // Two traces below, so two results are expected before await returns.
        val results = Results(2)
        // The third argument sets how many rounds come back: 3 here and 2 for the next call, as
        // the asserts on the rounds length show.
        val first = MiHoYoMTRManager.DoMTR("127.0.0.1", 10, 3, 500f, 2, 30, results)
        val second = MiHoYoMTRManager.DoMTR("localhost", 10, 2, 500f, 2, 30, results)
        // The ids must differ, or the second result would replace the first in byTask.
        assertNotEquals(first, second)
        results.await()
        // !! fails the test if no result came under the returned id.
        val a = results.byTask[first]!!
        assertEquals("127.0.0.1", a.getString("ip"))
        assertEquals(3, a.getJSONArray("rounds").length())
        // Loopback answers in the very first round.
        assertTrue(a.getJSONArray("rounds").getJSONObject(0).getBoolean("reached"))
        assertEquals(2, results.byTask[second]!!.getJSONArray("rounds").length())
    }

    @Test
    fun urlCheckReportsTheServersAnswerFromTheGivenAddress() {
        // The server must be listening before either URL check sends its request.
        StubServer.ensureStarted()
        val results = Results(2)
        // The host name resolves nowhere: the request goes to strDestIP.
        val found = MiHoYoMTRManager.CheckUrlUsage("http://fonts.invalid:${StubServer.PORT}/fonts/en.ttf", "127.0.0.1",
            10, 2, 2000f, 2, false, results)
        // With an empty destination address the request goes to the URL's own host, which the
        // result then reports as its ip.
        val missing = MiHoYoMTRManager.CheckUrlUsage("http://127.0.0.1:${StubServer.PORT}/fonts/none", "",
            10, 1, 2000f, 2, false, results)
        results.await()
        // Results nest per-address entries under "ips", each with its own rounds. Index 1 is the
        // second of the two rounds asked for.
        val rounds = results.byTask[found]!!.getJSONArray("ips").getJSONObject(0).getJSONArray("rounds")
        assertEquals(2, rounds.length())
        assertEquals(200, rounds.getJSONObject(1).getInt("status"))
        // The reported byte count equals the size of the font the server holds for en.ttf.
        assertEquals(FpFontState.fonts["en.ttf"]!!.size, rounds.getJSONObject(1).getInt("bytes"))
        val other = results.byTask[missing]!!.getJSONArray("ips").getJSONObject(0)
        assertEquals("127.0.0.1", other.getString("ip"))
        // A path the server does not have comes back as status 404 in the round.
        assertEquals(404, other.getJSONArray("rounds").getJSONObject(0).getInt("status"))
    }

    @Test
    fun stopEndsARunningTrace() {
        val results = Results(1)
        // Asks for 1000 rounds so the trace is still running when the stop arrives. Even when
        // stopped, the callback still fires once for this id.
        val id = MiHoYoMTRManager.DoMTR("127.0.0.1", 50, 1000, 500f, 0, 30, results)
        // Gives the trace time to start rounds before it is stopped.
        Thread.sleep(300)
        MiHoYoMTRManager.StopMTRTask(id)
        results.await()
        val r = results.byTask[id]!!
        assertTrue(r.getBoolean("stopped"))
        // Fewer than 100 rounds shows the stop cut the run short rather than letting it finish.
        assertTrue(r.getJSONArray("rounds").length() < 100)
    }

    @Test
    fun dnsInfoListsEachServerOnceAcrossNetworks() {
        val app = RuntimeEnvironment.getApplication()
        val cm = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Drops Robolectric's default networks, so only the ones added below count.
        cm.clearAllNetworks()
        listOf(listOf("8.8.8.8", "1.1.1.1"), listOf("1.1.1.1", "9.9.9.9")).forEachIndexed { i, servers ->
            val network = ShadowNetwork.newInstance(100 + i)
            cm.addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
            cm.setLinkProperties(network, LinkProperties().apply { setDnsServers(servers.map { InetAddress.getByName(it) }) })
        }
        // a network that went away meanwhile has no link properties
        cm.addNetwork(ShadowNetwork.newInstance(102), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // GetDNSInfo returns a JSON string whose "DNSs" array holds the server addresses.
        val dns = JSONObject(MiHoYoMTRManager.GetDNSInfo(app)).getJSONArray("DNSs")
        // Sorting ignores order, but a duplicate would lengthen the list and fail the comparison.
        assertEquals(listOf("1.1.1.1", "8.8.8.8", "9.9.9.9"), (0 until dns.length()).map { dns.getString(it) }.sorted())
    }
}
