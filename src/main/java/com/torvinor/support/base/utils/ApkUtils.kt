/*
 * Provides package metadata helpers as static members of a companion object: this app's package
 * name, label, version name and code, and the MD5 of its first signing certificate. It also reads
 * the installed version of the package named by MYS_PACKAGE_NAME. isMYSSupported calls
 * getMYSVersion, which caches a non-empty version name in MYS_INSTALLED_VERSION, and then compares
 * that version part by part with MYS_SUPPORT_VERSION. Lookup failures are logged and replaced with
 * fixed fallbacks ("Unknown", -99 or "") instead of exceptions.
 */
package com.torvinor.support.base.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import com.landaRen.support.utils.LogUtils
import java.security.MessageDigest

class ApkUtils {

    companion object {

        fun getPackageName(context: Context): String {
            return context.packageName
        }

        fun getAppName(context: Context): String {
            // Stays "Unknown" if the lookup or the label read throws.
            var applicationName = "Unknown"

            try {
                val packageManager = context.packageManager
                val applicationInfo = packageManager.getApplicationInfo(context.packageName, 0)
                applicationName = packageManager.getApplicationLabel(applicationInfo).toString()
            } catch (e: Exception) {
                LogUtils.d("getPackageName", e)
            }

            return applicationName
        }

        fun getVersionName(context: Context): String {
            var version: String? = ""

            try {
                val manager = context.packageManager
                val info = manager.getPackageInfo(context.packageName, 0)
                version = info.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                LogUtils.d("getVersionName", e)
            }

            // versionName may be null. Null and empty both become "Unknown", so the !! below never
            // sees null.
            if (TextUtils.isEmpty(version)) {
                version = "Unknown"
            }

            return version!!
        }

        fun getVersionCode(context: Context): Int {
            var code = 0

            try {
                val manager = context.packageManager
                val info = manager.getPackageInfo(context.packageName, 0)
                code = info.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                LogUtils.d("getVersionCode", e)
            }

            // A failed lookup leaves code at 0. A reported code of 0 is treated the same way, and
            // both become -99.
            return if (code == 0) -99 else code
        }

        @JvmField
        var MYS_INSTALLED_VERSION: String? = ""
        const val MYS_PACKAGE_NAME = "com.landaren.hyperion"

        const val MYS_SUPPORT_VERSION: String = "2.43"

        fun isMYSSupported(context: Context): Boolean {

            val version = getMYSVersion(context)

            return if (version.isNullOrEmpty()) {
                false
            } else {
                // The versions are compared part by part as numbers. For example, "10.0" >= "2.43"
                // holds because 10 > 2.
                compareVersions(version, MYS_SUPPORT_VERSION) >= 0
            }
        }

        private fun compareVersions(a: String, b: String): Int {
            val pa = a.split(".")
            val pb = b.split(".")
            for (i in 0 until maxOf(pa.size, pb.size)) {
                // Each part counts only its leading digits, and a missing or non-numeric part
                // counts as 0. So "2.43" equals "2.43.0", "2.43beta" reads as 2.43, and "2.43.1"
                // compares greater than "2.43".
                val x = pa.getOrNull(i)?.takeWhile { it.isDigit() }?.toIntOrNull() ?: 0
                val y = pb.getOrNull(i)?.takeWhile { it.isDigit() }?.toIntOrNull() ?: 0
                if (x != y) return x.compareTo(y)
            }
            return 0
        }

        fun getMYSVersion(context: Context): String? {

            if (!MYS_INSTALLED_VERSION.isNullOrEmpty()) {
                return MYS_INSTALLED_VERSION
            }

            try {
                MYS_INSTALLED_VERSION =
                    context.packageManager.getPackageInfo(MYS_PACKAGE_NAME, 0).versionName
            } catch (tr: Exception) {
                LogUtils.w("getMYSVersion", tr)
            }
            return MYS_INSTALLED_VERSION
        }

        fun getSignature(context: Context): String {
            try {
                // From API 28 the signers come from signingInfo; older releases read the
                // signatures field instead.
                val signatures = if (Build.VERSION.SDK_INT >= 28) {
                    val signingInfo = context.packageManager.getPackageInfo(
                        context.packageName,
                        PackageManager.GET_SIGNING_CERTIFICATES
                    ).signingInfo
                    signingInfo!!.apkContentsSigners
                } else {
                    context.packageManager.getPackageInfo(
                        context.packageName,
                        PackageManager.GET_SIGNATURES
                    ).signatures
                }
                // Only the first signer is hashed. A null or empty array throws here, and the
                // catch then returns "".
                return bytes2MD5(signatures!![0].toByteArray())
            } catch (tr: Exception) {
                LogUtils.w("getSignature", tr)
            }
            return ""
        }

        private fun bytes2MD5(byteStr: ByteArray): String {
            val stringBuffer = StringBuffer()
            try {
                val messageDigest = MessageDigest.getInstance("MD5")
                messageDigest.reset()
                messageDigest.update(byteStr)
                val digest = messageDigest.digest()
                for (b in digest) {
                    // The mask maps signed bytes to 0..255, and one-digit values get a leading
                    // zero. Byte -1 gives "ff" and byte 10 gives "0a", so the 16-byte digest
                    // becomes 32 lowercase hex characters.
                    val element = 255 and b.toInt()
                    if (Integer.toHexString(element).length == 1) {
                        stringBuffer.append("0")
                        stringBuffer.append(Integer.toHexString(element))
                    } else {
                        stringBuffer.append(Integer.toHexString(element))
                    }
                }
            } catch (tr: Exception) {
                // If MD5 cannot be obtained, the buffer is still empty and "" is returned.
                LogUtils.w("bytes2MD5", tr)
            }
            return stringBuffer.toString()
        }
    }
}
