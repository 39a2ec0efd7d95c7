/*
 * Shows the new-device reminder built from a ListDevicesEntity passed in the intent, and routes
 * each user choice to login completion, email binding or an acknowledgement request. init either
 * fails login at once when the extra is missing, or installs the layout and records that the
 * reminder was shown. Both the not-remind and close choices end in loginSucceed, whose isClosed
 * flag lets afterLogin run at most once per instance. Each user action and the reveal are reported
 * to MDKOSTracker.
 */
package com.dalvivex.sdk.platform.module.other

import android.content.Context
import android.content.Intent
import com.torvinor.openapi.ComboApplication
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.mvp.BaseMvpActivity
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.ListDevicesEntity
import com.dalvivex.sdk.platform.module.login.LoginManager
import com.dalvivex.sdk.platform.module.other.view.DeviceRemindLayout
import com.dalvivex.sdk.platform.trace.MDKOSTracker

/**
 * 异地新增设备提醒界面
 */
class DeviceRemindActivity(sdkActivity: SdkActivity, intent: Intent) : BaseMvpActivity<DeviceRemindPresenter>(sdkActivity, intent) {

    private var isClosed = false

    init {
        val entity = intent.getParcelableExtra<ListDevicesEntity>("device_remind_data")
        // Without the device list there is nothing to show, so the host activity closes and login
        // is reported as failed with code -13.
        if (entity == null) {
            mSdkActivity.finish()
            LoginManager.getInstance().loginFailed(-13, "entity is null")
        } else {
            val deviceRemindLayout = DeviceRemindLayout(sdkActivity, entity)
            deviceRemindLayout.action = (object : DeviceRemindLayout.Action{
                // Binding email does not complete login here; it only opens the bind screen.
                override fun bindEmail() {
                    gotoBindEmail()
                    MDKOSTracker.trackForeignDevice(MDKOSTracker.ForeignDeviceEvent.TYPE_FOREIGN_DEVICE_LOGIN, MDKOSTracker.ForeignDeviceEvent.STAGE_CLICK_BIND)
                }

                override fun notRemind() {
                    // The acknowledgement is sent without waiting for its result, and login
                    // proceeds immediately.
                    mPresenter.ackNewerDevices(entity)
                    loginSucceed()
                    MDKOSTracker.trackForeignDevice(MDKOSTracker.ForeignDeviceEvent.TYPE_FOREIGN_DEVICE_LOGIN, MDKOSTracker.ForeignDeviceEvent.STAGE_CLICK_NOT_REMIND)
                }

            })
            deviceRemindLayout.setCloseOnClickListener {
                loginSucceed()
                MDKOSTracker.trackForeignDevice(MDKOSTracker.ForeignDeviceEvent.TYPE_FOREIGN_DEVICE_LOGIN, MDKOSTracker.ForeignDeviceEvent.STAGE_CLICK_CLOSE)
            }
            sdkActivity.setContentView(deviceRemindLayout)
            // Set only after the layout is installed, so a missing extra leaves the flag
            // unchanged.
            SdkConfig.getInstance().setDeviceRemindShown(true)
            MDKOSTracker.trackForeignDevice(MDKOSTracker.ForeignDeviceEvent.TYPE_FOREIGN_DEVICE_LOGIN, MDKOSTracker.ForeignDeviceEvent.STAGE_UI_REVEAL)
        }
    }

    fun loginSucceed() {
        // Stops the close button and not-remind from both running afterLogin for the same account.
        if (!isClosed) {
            LoginManager.getInstance().afterLogin(false, false, false, SdkConfig.getInstance().currentAccountEntity, null, null)
            isClosed = true
        }
    }

    fun gotoBindEmail() {
        // Launches SdkActivity from the current foreground activity, with the extra "model" naming
        // the screen class to load and bind_email_source set to 1.
        val intent = Intent(ComboApplication.getCurrentActivity() as Context, SdkActivity::class.java)
        intent.putExtra("model", "com.dalvivex.sdk.platform.module.bind.BindEmailActivity")
        intent.putExtra("bind_email_source", 1)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        ComboApplication.getCurrentActivity().startActivity(intent)
    }

    override fun getPresenter(): DeviceRemindPresenter {
        return DeviceRemindPresenter(this)
    }

    override fun onBackPressed(clearTop: Boolean) {
        MDKOSTracker.trackForeignDevice(MDKOSTracker.ForeignDeviceEvent.TYPE_FOREIGN_DEVICE_LOGIN, MDKOSTracker.ForeignDeviceEvent.STAGE_CLICK_BACK)
        super.onBackPressed(clearTop)
    }

    override fun getBackModel(): String {
        return "com.dalvivex.sdk.platform.module.login.SelectUiActivity"
    }


}
