/*
 * Fills a RecyclerView with one row per device-login entry, showing the device model and how long
 * ago that device logged in. Each row is a new DeviceInfoView inside a holder. Binding reads the
 * entity at that position and turns its creation time, counted against the current clock, into a
 * localized count of minutes, hours, days or months. A null list gives zero rows.
 */
package com.dalvivex.sdk.platform.common.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.view.DeviceInfoView
import com.dalvivex.sdk.platform.entity.DeviceInfoEntity

class DeviceInfoAdapter(
    private val context: Context,
    private val data: MutableList<DeviceInfoEntity>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DeviceInfoViewHolder(DeviceInfoView(context))
    }

    override fun getItemCount(): Int {
        return (data?.size ?: 0)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DeviceInfoViewHolder) {
            // getItemCount returns 0 for a null list, so this bind only runs when the list is
            // non-null.
            val entity = data!![position]
            holder.view.getDeviceModeView().text = entity.deviceModel
            val time = System.currentTimeMillis()
            // createdTime is in seconds; elapsed time is shown with a minimum of one minute
            var times = (time - entity.createdTime * 1000) / 1000
            if (times < 60L) {
                times = 60L
            }
            // Integer division truncates. For example, times = 5400 is at least 3600 but below
            // 86400, so the hour string is used with 5400 / 3600 = 1.
            val content: String = when {
                times < 3600L -> {
                    OSTools.getString("other_device_login_minute_number").format(times / 60L)
                }
                times < 3600 * 24L -> {
                    OSTools.getString("other_device_login_hour_number").format(times / 3600L)
                }
                // A month is counted as 30 days, so any gap of 2,592,000 seconds or more goes to
                // the month branch.
                times < 3600 * 24 * 30L -> {
                    OSTools.getString("other_device_login_day_number").format(times / (3600 * 24L))
                }
                else -> {
                    OSTools.getString("other_device_login_month_number").format(times / (3600 * 24 * 30L))
                }
            }
            holder.view.getLoginTimeView().text = content
        }
    }

    class DeviceInfoViewHolder(val view: DeviceInfoView) : RecyclerView.ViewHolder(view)

}
