/*
 * Deletes the current account, either locally or, for a guest, through the server first.
 * unRegister chooses the path from the account type, and both paths end in removeCurrentAccount
 * followed by callback.onSuccess. The guest path is asynchronous, so its callback fires only when
 * the server reply arrives.
 */
package com.dalvivex.sdk.platform.module.unregister

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.callback.UnRegisterCallback
import com.dalvivex.sdk.platform.common.db.dao.AccountEntityDao
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.config.SdkConfig

import kotlin.jvm.JvmStatic

import rx.Subscriber

object UnRegisterManager {
    private val redirector: RuntimeDirector? = null

    /**
     * A single DAO object is shared by every delete.
     */
    val ACCOUNT_ENTITY_DAO: AccountEntityDao = AccountEntityDaoImpl()

    /**
     * 注销当前账号，游客账号需请求服务端删除
     * @param callback
     */
    @JvmStatic
    fun unRegister(callback: UnRegisterCallback?) {
        val redirectory = redirector
        if (redirectory?.isRedirect(1) == true){
            redirectory.invocationDispatch(1, null, callback)
        }else{
            val accountEntity = SdkConfig.getInstance().currentAccountEntity
            if (accountEntity != null) {
                // With a null account or type 0, nothing is deleted and the callback is never
                // called. Type 3 waits for the server. Any other type is deleted by uid, and
                // onSuccess is called at once.
                when (accountEntity.type) {
                    0 -> Unit
                    // 3 为游客账号
                    3 -> {
                        guestDelete(callback)
                    }
                    else -> {
                        removeCurrentAccount(false)
                        callback?.onSuccess()
                    }
                }
            }
        }

    }

    private fun guestDelete(callback: UnRegisterCallback?) {
        val redirectory = redirector
        if (redirectory?.isRedirect(2) == true){
            redirectory.invocationDispatch(2, this, callback)
        }else{
            // The guest id can be null here, because currentAccountEntity is read again through a
            // safe call.
            val params = hashMapOf<String, Any?>(
                "device" to SdkConfig.getInstance().gameConfig.deviceId,
                "guest_id" to  SdkConfig.getInstance().currentAccountEntity?.uid
            )
            UnRegisterService.guestDelete(HttpCompleteUtils.completeSign(params)).subscribe(object : Subscriber<Any>() {
                override fun onCompleted() {
                }

                override fun onError(e: Throwable?) {
                }

                // Only onNext acts; completion and error leave both the stored account and the
                // callback untouched.
                override fun onNext(t: Any?) {
                    removeCurrentAccount(true)
                    callback?.onSuccess()
                }
            })
        }

    }

    fun removeCurrentAccount(isGuest: Boolean) {
        val redirectory = redirector
        if (redirectory?.isRedirect(3) == true){
            redirectory.invocationDispatch(3, this, isGuest)
        }else{
            // Guest rows are deleted without a uid, and only while some account is current. The
            // other path needs a non-null uid.
            if (isGuest) {
                if (SdkConfig.getInstance().currentAccountEntity != null) {
                    //删除游客账号
                    ACCOUNT_ENTITY_DAO.deleteGuestAccountEntity()
                }
            } else {
                SdkConfig.getInstance().currentAccountEntity?.uid?.let { uid ->
                    ACCOUNT_ENTITY_DAO.deleteByUid(uid)
                }
            }
        }

    }
}
