package example

import android.app.Activity
import android.net.ConnectivityManager
import android.net.LinkProperties
import com.landaren.mtr.MiHoYoMTRCallback
import com.landaren.mtr.MiHoYoMTRManager
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicInteger

/**
 * The calls file's "trace <call> [<args>]" lines: the game's network trace API (the static
 * MiHoYoMTRManager), run on the native library's stand-in (stubs/shadows/ShadowMTRInterface.kt):
 *
 *   trace mtr <host> <count>           DoMTR: count rounds 100 ms apart, 1 s timeout, stop after 3 timeouts
 *   trace url <url> <ip or -> <count>  CheckUrlUsage, sent to ip when given, else to the url's host
 *   trace stop <task id>               StopMTRTask
 *   trace stopurl <task id>            StopUrlUsageTask
 *   trace dns                          GetDNSInfo (the networks get this machine's DNS servers)
 *   trace wait                         waits (up to 30 s) until each started task has called back
 *
 * The task id a call returns is printed, and each result the game's callback gets as it comes
 * (on the probe's own thread).
 */
object TraceCalls {
    private val running = AtomicInteger()

    private val callback = object : MiHoYoMTRCallback {
        override fun MTRCallback(nTaskID: Int, result: String) = done("trace", nTaskID, result)
        override fun UrlUsageCallback(nTaskID: Int, result: String) = done("url check", nTaskID, result)
    }

    private fun done(what: String, id: Int, result: String) {
        println("   ($what $id called back: $result)")
        running.decrementAndGet()
    }

    fun run(game: Activity, rest: String) {
        val args = rest.split(Regex("\\s+"))
        val arg = { i: Int -> args.getOrElse(i) { "" } }
        when (args[0]) {
            "mtr" -> {
                running.incrementAndGet()
                println("   task id " + MiHoYoMTRManager.DoMTR(arg(1), 100, arg(2).toIntOrNull() ?: 1, 1000f, 3, 30, callback))
            }
            "url" -> {
                running.incrementAndGet()
                val ip = arg(2).takeIf { it != "-" } ?: ""
                println("   task id " + MiHoYoMTRManager.CheckUrlUsage(arg(1), ip, 100, arg(3).toIntOrNull() ?: 1, 1000f, 3, false, callback))
            }
            "stop" -> MiHoYoMTRManager.StopMTRTask(arg(1).toIntOrNull() ?: 0)
            "stopurl" -> MiHoYoMTRManager.StopUrlUsageTask(arg(1).toIntOrNull() ?: 0)
            "dns" -> {
                // Plays the system: a device's networks have link properties, Robolectric's have none
                // until set; each gets this machine's DNS servers.
                val cm = game.getSystemService(ConnectivityManager::class.java)!!
                val servers = File("/etc/resolv.conf").takeIf { it.exists() }?.readLines().orEmpty()
                    .filter { it.startsWith("nameserver") }
                    .mapNotNull { runCatching { InetAddress.getByName(it.substringAfter("nameserver").trim()) }.getOrNull() }
                for (network in cm.allNetworks) if (cm.getLinkProperties(network) == null)
                    shadowOf(cm).setLinkProperties(network, LinkProperties().apply { setDnsServers(servers) })
                println("   dns: " + MiHoYoMTRManager.GetDNSInfo(game))
            }
            "wait" -> {
                val end = System.currentTimeMillis() + 30_000
                while (running.get() > 0 && System.currentTimeMillis() < end) Thread.sleep(50)
                if (running.get() > 0) println("   (${running.get()} still running)")
            }
            else -> println("   unknown trace call ${args[0]}")
        }
    }
}
