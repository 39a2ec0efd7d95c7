/*
 * Stand-in for the native library MiHoYoMTRSDK behind MiHoYoMTRInterface (not available here):
 * a Robolectric shadow that does the probes in plain JVM code. The trace probes only the
 * destination (the JVM can't set a packet's TTL): nCount rounds of a TCP connect to port 80
 * (a refused connection still counts as an answer). The URL check makes nCount HTTP GETs.
 * Use with @Config(shadows = [ShadowMTRInterface::class], instrumentedPackages = ["com.landaren.mtr"]).
 * It needs Robolectric, so it is compiled with the tests and the example, not the main code.
 */
package shadows

import com.landaren.mtr.MiHoYoMTRInterface
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@Implements(value = MiHoYoMTRInterface::class, isInAndroidSdk = false)
class ShadowMTRInterface {
    companion object {
        private val nextTaskId = AtomicInteger(1)
        private val stopped = ConcurrentHashMap.newKeySet<Int>()

        /** The native library isn't loaded. */
        @JvmStatic @Implementation
        fun __staticInitializer__() {
        }

        @JvmStatic @Implementation
        fun RequestMTRTaskID(): Int = nextTaskId.getAndIncrement()

        @JvmStatic @Implementation
        fun RequestUrlUsageTaskID(): Int = nextTaskId.getAndIncrement()

        @JvmStatic @Implementation
        fun StopMTRTask(nTaskID: Int) {
            stopped.add(nTaskID)
        }

        @JvmStatic @Implementation
        fun StopUrlUsageTask(nTaskID: Int) {
            stopped.add(nTaskID)
        }

        /** Runs up to nCount rounds, pausing between them, until stopped or too many timeouts. */
        private fun rounds(nTaskID: Int, nCount: Int, nInterval: Int, nAbortTimeoutCount: Int, out: JSONObject, round: () -> JSONObject) {
            val list = JSONArray()
            var timeouts = 0
            for (i in 0 until nCount) {
                if (i > 0) Thread.sleep(nInterval.toLong())
                if (stopped.contains(nTaskID) || (nAbortTimeoutCount > 0 && timeouts >= nAbortTimeoutCount)) break
                val r = round()
                if (r.optBoolean("timeout")) timeouts++
                list.put(r)
            }
            out.put("rounds", list).put("timeouts", timeouts).put("stopped", stopped.contains(nTaskID))
        }

        @JvmStatic @Implementation
        fun DoMTRSync(nTaskID: Int, strHost: String, nTimeIntervalMillisec: Int, nCount: Int,
                      fTimeoutMillisec: Float, nAbortTimeoutCount: Int, nMaxTTL: Int): String {
            val out = JSONObject().put("taskId", nTaskID).put("host", strHost)
            val address = try {
                InetAddress.getByName(strHost)
            } catch (e: Exception) {
                return out.put("error", "unknown host").toString()
            }
            out.put("ip", address.hostAddress)
            rounds(nTaskID, nCount, nTimeIntervalMillisec, nAbortTimeoutCount, out) {
                val start = System.nanoTime()
                val r = JSONObject()
                try {
                    Socket().use { it.connect(InetSocketAddress(address, 80), fTimeoutMillisec.toInt()) }
                    r.put("reached", true)
                } catch (e: SocketTimeoutException) {
                    r.put("timeout", true)
                } catch (e: java.net.ConnectException) {
                    r.put("reached", e.message?.contains("refused") == true)
                } catch (e: Exception) {
                    r.put("reached", false)
                }
                r.put("timeMs", (System.nanoTime() - start) / 1_000_000)
            }
            stopped.remove(nTaskID)
            return out.toString()
        }

        @JvmStatic @Implementation
        fun CheckUrlUsageSync(nTaskID: Int, strUrl: String, strDestIP: String?, nTimeIntervalMillisec: Int, nCount: Int,
                              fTimeoutMillisec: Float, nAbortTimeoutCount: Int, bCheckAllIP: Boolean): String {
            val out = JSONObject().put("taskId", nTaskID).put("url", strUrl)
            val ips = try {
                if (!strDestIP.isNullOrEmpty()) listOf(InetAddress.getByName(strDestIP))
                else InetAddress.getAllByName(URL(strUrl).host).let { if (bCheckAllIP) it.toList() else it.take(1) }
            } catch (e: Exception) {
                return out.put("error", "unknown host").toString()
            }
            val results = JSONArray()
            for (ip in ips) {
                if (stopped.contains(nTaskID)) break
                // Each address gets its own client that resolves the URL's host to it.
                val client = OkHttpClient.Builder().dns(object : Dns { override fun lookup(hostname: String) = listOf(ip) })
                    .callTimeout(fTimeoutMillisec.toLong(), TimeUnit.MILLISECONDS).build()
                val one = JSONObject().put("ip", ip.hostAddress)
                rounds(nTaskID, nCount, nTimeIntervalMillisec, nAbortTimeoutCount, one) {
                    val start = System.nanoTime()
                    val r = JSONObject()
                    try {
                        client.newCall(Request.Builder().url(strUrl).build()).execute().use {
                            r.put("status", it.code).put("bytes", it.body?.bytes()?.size ?: 0)
                        }
                    } catch (e: java.io.InterruptedIOException) {
                        r.put("timeout", true)
                    } catch (e: Exception) {
                        r.put("error", e.javaClass.simpleName)
                    }
                    r.put("timeMs", (System.nanoTime() - start) / 1_000_000)
                }
                results.put(one)
            }
            stopped.remove(nTaskID)
            return out.put("ips", results).toString()
        }
    }
}
