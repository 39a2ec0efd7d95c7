/*
 * Sends the new-device acknowledgement for the current account and keeps the subscription in
 * compositeSubscription together with the presenter's other work.
 */
package com.dalvivex.sdk.platform.module.other

import com.dalvivex.sdk.platform.common.mvp.BaseMvpPresenter
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.ListDevicesEntity
import rx.Subscriber

class DeviceRemindPresenter(activity: DeviceRemindActivity) : BaseMvpPresenter<DeviceRemindActivity,  DeviceRemindModel>(activity, DeviceRemindModel()){
    fun ackNewerDevices(entity: ListDevicesEntity) {
        // The acknowledgement result is not used
        val sub = object : Subscriber<Any>() {
            override fun onCompleted() {
            }

            override fun onError(e: Throwable) {
            }

            override fun onNext(t: Any) {
            }
        }
        val subscription = mModel
            .ackNewerDevices(entity.latestId, SdkConfig.getInstance().currentAccountEntity?.token, SdkConfig.getInstance().currentAccountEntity?.uid)
            .subscribe(sub)
        compositeSubscription.add(subscription)
    }
}
