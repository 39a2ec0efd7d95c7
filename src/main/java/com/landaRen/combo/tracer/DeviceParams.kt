/*
 * Gathers device and app attributes as strings from the context stored by init. Values computed
 * through the lazy fields are worked out on first read and then kept, while operator, debug flag
 * and device name are read again on every access. Any read that touches the context before init
 * has run will throw.
 */
package com.landaren.combo.tracer

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils

internal object DeviceParams {
    /**
     * Stores the application context rather than the context passed in.
     */
    private lateinit var mContext: Context
    private val resolutionXLazy = lazy { mContext.resources.displayMetrics.widthPixels.toString() }
    private val resolutionYLazy = lazy { mContext.resources.displayMetrics.heightPixels.toString() }
    private val deviceBrandLazy = lazy { Build.BRAND ?: "Unknown" }
    private val deviceManufacturerLazy = lazy { Build.MANUFACTURER ?: "Unknown" }
    private val deviceProductLazy = lazy { Build.PRODUCT ?: "Unknown" }
    private val appNameLazy = lazy {
        // If the package lookup fails, the name becomes null, which strOrUnknown then turns into
        // "Unknown".
        val name = try {
            val pm = mContext.getPackageManager()
            val ai = pm.getApplicationInfo(mContext.getPackageName(), 0)
            pm.getApplicationLabel(ai).toString()
        } catch (e: Exception) {
            e.printStackTrace();null
        }
        strOrUnknown(name)
    }
    private val apiLevelLazy = lazy {
        Build.VERSION.SDK_INT.toString()
    }
    private val versionNameLazy = lazy {
        val pInfo = try {
            mContext.packageManager.getPackageInfo(mContext.packageName, 0)
                .versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace();null
        }
        strOrUnknown(pInfo)
    }

    val resolutionX: String by resolutionXLazy
    val resolutionY: String by resolutionYLazy
    val deviceBrand: String by deviceBrandLazy
    val deviceManufacturer: String by deviceManufacturerLazy
    val deviceProduct: String by deviceProductLazy
    val appName: String by appNameLazy
    val versionName: String by versionNameLazy
    val apiLevel: String by apiLevelLazy

    fun init(context: Context) {
        mContext = context.applicationContext
    }

    val operatorType: String
        get() {
            var type = "Unknown"
            val telephonyManager: TelephonyManager? =
                mContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            val operator = telephonyManager?.simOperator

            // An empty or absent SIM operator, or any code not listed below, leaves the result as
            // "Unknown".
            if (!TextUtils.isEmpty(operator)) {
                type = when (operator) {
                    "46000", "46002", "46004", "46007" -> // 中国移动
                        "中国移动"

                    "46001", "46006", "46009" -> // 中国联通
                        "中国联通"

                    "46003", "46005", "46011" -> // 中国电信
                        "中国电信"

                    else -> "Unknown"
                }
            }
            return type
        }
    val isDebugMode: Int
        get() {
            val adbSupport = Settings.Secure.getInt(
                mContext.contentResolver,
                Settings.Global.ADB_ENABLED,
                0
            )
            // Gives 1 when the setting is above zero and 0 otherwise, including when the setting
            // is absent and the default 0 applies.
            return if (adbSupport > 0) 1 else 0
        }

    val deviceName: String
        get() {
            // Uses a lowercase fallback, unlike the "Unknown" of the other properties, and keeps
            // it when the lookup is empty or throws.
            var name = "unknown"
            ;try {
                name = Settings.Secure.getString(mContext.contentResolver, "bluetooth_name")
                if (TextUtils.isEmpty(name)) name = "unknown"
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return name
        }

    /**
     * Treats null and empty alike, so the !! is reached only for a non-empty value.
     */
    private fun strOrUnknown(str: String?): String {
        return if (TextUtils.isEmpty(str)) "Unknown" else str!!
    }

}
