/*
 * Stand-in for xCrash (native crash catcher, not on Maven Central). Catches Java crashes only: an
 * uncaught exception is written as a tombstone file ("Key: 'value'" lines and a "java stacktrace:"
 * section) in the log dir, the Java callback is told, then the previous handler runs. Native
 * capture reports success and catches nothing.
 */
package xcrash

import android.content.Context
import android.os.Build
import android.os.Process
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun interface ICrashCallback {
    fun onCrash(logPath: String?, emergency: String?)
}

interface ILogger {
    fun d(tag: String, msg: String)
    fun i(tag: String, msg: String)
    fun w(tag: String, msg: String, t: Throwable?)
    fun e(tag: String, msg: String, t: Throwable?)
}

object XCrash {
    internal const val TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"

    class InitParameters {
        internal var javaHandler = true
        internal var appVersion = ""
        internal var logDir = ""
        internal var logger: ILogger? = null
        internal var javaCallback: ICrashCallback? = null
        internal var nativeCallback: ICrashCallback? = null

        fun enableJavaCrashHandler() = apply { javaHandler = true }
        fun disableJavaCrashHandler() = apply { javaHandler = false }
        fun enableNativeCrashHandler() = this
        fun disableNativeCrashHandler() = this
        /**
         * ANRs are never caught, whether or not this is called, unlike xCrash, whose ANR handler
         * is on unless it is disabled.
         */
        fun disableAnrCrashHandler() = this
        fun setAppVersion(version: String) = apply { appVersion = version }
        fun setLogDir(dir: String?) = apply { logDir = dir ?: "" }
        fun setLogger(logger: ILogger) = apply { this.logger = logger }
        fun setJavaCallback(callback: ICrashCallback) = apply { javaCallback = callback }
        fun setNativeCallback(callback: ICrashCallback) = apply { nativeCallback = callback }
        /**
         * These three dump flags are ignored. In xCrash they add memory map or network info
         * sections to tombstones, but the tombstones here hold only the header and the java
         * stacktrace.
         */
        fun setNativeDumpMap(flag: Boolean) = this
        fun setNativeDumpNetwork(flag: Boolean) = this
        fun setJavaDumpNetworkInfo(flag: Boolean) = this
    }

    private var startTime = ""
    @Volatile
    private var current: InitParameters? = null

    /**
     * 0 when set up. The handler is installed once per process; a later init replaces the
     * settings it uses.
     */
    @JvmStatic
    fun init(context: Context, params: InitParameters): Int {
        val dir = params.logDir.ifEmpty { File(context.filesDir, "tombstones").absolutePath }
        TombstoneManager.logDir = File(dir).apply { mkdirs() }
        startTime = now()
        val first = current == null
        current = params
        if (first) {
            val previous = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { thread, e ->
                val p = current
                if (p != null && p.javaHandler) {
                    val path = try {
                        writeTombstone(context.packageName, p.appVersion, thread, e).absolutePath
                    } catch (t: Throwable) {
                        p.logger?.e("xcrash", "write tombstone failed", t)
                        null
                    }
                    p.javaCallback?.onCrash(path, if (path == null) stack(e) else null)
                }
                previous?.uncaughtException(thread, e)
            }
        }
        return 0
    }

    private fun now() = SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH).format(Date())

    private fun stack(e: Throwable) = StringWriter().also { e.printStackTrace(PrintWriter(it)) }.toString()

    private fun writeTombstone(packageName: String, appVersion: String, thread: Thread, e: Throwable): File {
        val file = File(TombstoneManager.logDir, "tombstone_${System.currentTimeMillis()}_${appVersion}__${packageName}.java.xcrash")
        val header = linkedMapOf(
            "Tombstone maker" to "xCrash stand-in",
            "Crash type" to "java",
            "Start time" to startTime,
            "Crash time" to now(),
            "App ID" to packageName,
            "App version" to appVersion,
            "Rooted" to "false",
            "API level" to Build.VERSION.SDK_INT.toString(),
            "OS version" to (Build.VERSION.RELEASE ?: ""),
            "ABI" to (Build.SUPPORTED_ABIS.firstOrNull() ?: ""),
            "Manufacturer" to (Build.MANUFACTURER ?: ""),
            "Brand" to (Build.BRAND ?: ""),
            "Model" to (Build.MODEL ?: ""),
            "pid" to Process.myPid().toString(),
            "tid" to thread.id.toString(),
            "foreground" to "yes"
        )
        // "Rooted" is always 'false' and "foreground" always 'yes' here, while xCrash works both
        // out on the device. Tests that parse these fields see the fixed values.
        file.writeText(header.entries.joinToString("") { "${it.key}: '${it.value}'\n" } + "\njava stacktrace:\n" + stack(e) + "\n")
        return file
    }
}

object TombstoneManager {
    @Volatile
    internal var logDir: File? = null

    /** Adds each entry as a "Key: 'value'" line. */
    @JvmStatic
    fun appendExtraData(logPath: String, data: Map<String, String>): Boolean {
        File(logPath).appendText(data.entries.joinToString("") { "${it.key}: '${it.value}'\n" })
        return true
    }

    /** The tombstones, oldest first. */
    @JvmStatic
    fun getAllTombstones(): Array<File> =
        logDir?.listFiles { f -> f.isFile && f.name.endsWith(".xcrash") }?.sortedBy { it.name }?.toTypedArray() ?: emptyArray()

    @JvmStatic
    fun isJavaCrash(file: File) = file.name.endsWith(".java.xcrash")

    @JvmStatic
    fun isNativeCrash(file: File) = file.name.endsWith(".native.xcrash")

    @JvmStatic
    fun deleteTombstone(path: String) = File(path).delete()

    @JvmStatic
    fun deleteTombstone(file: File) = file.delete()

    @JvmStatic
    fun clearAllTombstones(): Boolean = getAllTombstones().all { it.delete() }
}

object TombstoneParser {
    private val LINE = Regex("^([^:']+): '(.*)'$")

    /**
     * The "Key: 'value'" lines and the sections ("name:" then lines up to a blank line) of the file
     * at logPath, then of emergency when given.
     */
    @JvmStatic
    fun parse(logPath: String?, emergency: String?): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        val texts = listOfNotNull(logPath?.let { File(it) }?.takeIf { it.exists() }?.readText(), emergency)
        texts.forEach { text ->
            var section: String? = null
            val body = StringBuilder()
            for (line in text.lines()) {
                if (section != null) {
                    if (line.isEmpty()) {
                        map[section] = body.toString(); section = null; body.clear()
                    } else body.append(line).append('\n')
                    continue
                }
                val m = LINE.find(line)
                if (m != null) map[m.groupValues[1]] = m.groupValues[2]
                else if (line.endsWith(":")) section = line.dropLast(1)
            }
            if (section != null) map[section] = body.toString()
        }
        return map
    }
}
