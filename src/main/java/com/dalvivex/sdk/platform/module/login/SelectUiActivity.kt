/*
 * Shows a screen, inside a host SdkActivity, for choosing a saved account and logging in with it.
 * On construction it sets the "login_status_os" preference, loads the first stored account of
 * types 2 and 3, and either finishes the host with a failure report or builds a SelectLayout and
 * wires its buttons. The arrow button opens a popup that lists all stored accounts in login-time
 * order. Picking a row makes it the current account, and a confirmed delete removes the account
 * from preferences, the database and the list, then picks a new current account if needed. The
 * login button hands the current account to the presenter for verification.
 */
package com.dalvivex.sdk.platform.module.login

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.adapter.SelectAdapter
import com.dalvivex.sdk.platform.common.db.dao.AccountEntityDao
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl
import com.dalvivex.sdk.platform.common.mvp.BaseMvpActivity
import com.dalvivex.sdk.platform.common.utils.ScreenUtils
import com.dalvivex.sdk.platform.common.view.TwoBottomBtnDialog
import com.dalvivex.sdk.platform.constants.Icon
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.module.login.view.SelectLayout

class SelectUiActivity(sdkActivity: SdkActivity, intent: Intent) : BaseMvpActivity<SelectUiPresenter>(sdkActivity) {

    var mLayout: SelectLayout? = null

    var window: PopupWindow? = null

    val accountEntityDao: AccountEntityDao = AccountEntityDaoImpl()

    var currentAccountEntity: AccountEntity? = null

    init {
        PreferenceTools.saveBoolean(sdkActivity, "login_status_os", true)
        // The same first-of-types query runs again in compareCurrent after a delete, so both
        // places agree on which account is the default.
        currentAccountEntity = accountEntityDao.getFirstAccountEntityByTypes(2, 3)

        // When no account exists, the host is finished and the failure is reported before any
        // layout is set, so mLayout stays null and no listeners are attached.
        if (currentAccountEntity == null) {
            mSdkActivity.finish()
            LoginManager.getInstance().loginFailed(-11, "account is null")
        } else {
            LogUtils.d("account:$currentAccountEntity")
            mLayout = SelectLayout(sdkActivity,
                    currentAccountEntity!!.getTipsAccount(true),
                    currentAccountEntity!!.loginNotice,
                    currentAccountEntity!!.icon)
            sdkActivity.setContentView(mLayout)

            // The arrow switches to the up icon when the popup opens, and the dismiss listener set
            // in showPopupwindow switches it back down.
            mLayout?.setRightClickListener { showPopupwindow() ;mLayout?.changeRightIcon(Icon.getIconPath(Icon.SELECT_UP)) }
            mLayout?.setOtherLoginListener { ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin").showUI() }
            // The account is read when the button is clicked, not when the listener is set, so a
            // choice made in the popup changes which account gets verified.
            mLayout?.setLoginListener { mPresenter.startVerify(currentAccountEntity) }


            // Shift the window down by a design-scaled offset
            val layoutParams = sdkActivity.window.attributes
            layoutParams.y = ScreenUtils.getDesignPx(sdkActivity, 43f)
            sdkActivity.window.attributes = layoutParams
        }
    }

    override fun getPresenter(): SelectUiPresenter {
        return SelectUiPresenter(this)
    }

    private fun showPopupwindow() {
        // This stops a second popup from stacking on top when the arrow is tapped while the list
        // is already open.
        if (window != null && window!!.isShowing) {
            return
        }
        val recyclerView = RecyclerView(sdkActivity)
        recyclerView.layoutManager = LinearLayoutManager(sdkActivity)
        val accountList = accountEntityDao.getAllByTypesOrderByLoginTime(2, 3)
        window = PopupWindow(recyclerView,mLayout!!.getSelectWidth(),ViewGroup.LayoutParams.WRAP_CONTENT,true)
        // The list is copied into a mutable one that the adapter shares, so the delete callback
        // can remove a row in place.
        val mutableList = accountList?.toMutableList()
        recyclerView.adapter = SelectAdapter(sdkActivity.applicationContext, mutableList, fn@{
            currentAccountEntity = it
            mLayout?.update(it)
            window?.dismiss()
        } , fn@{ position: Int, entity: AccountEntity ->
            TwoBottomBtnDialog(sdkActivity, object : TwoBottomBtnDialog.OnClick {
                override fun onClick(which: Int) {
                    if(which == 1){
                        reset(entity)
                        accountEntityDao.deleteById(entity.id)
                        // The position comes from the adapter and indexes this same shared list,
                        // and notifyDataSetChanged then redraws every row.
                        mutableList?.removeAt(position)
                        recyclerView.adapter?.notifyDataSetChanged()
                        // This runs after the database delete, so the next-first query can no
                        // longer return the account that was just removed.
                        compareCurrent(entity)
                    }
                }

            }).show();
        })
        window?.setBackgroundDrawable(ColorDrawable(0xFFFFFF))
        window?.showAsDropDown(mLayout!!.selectView)
        window?.setOnDismissListener(object :PopupWindow.OnDismissListener{
            override fun onDismiss() {
                mLayout?.changeRightIcon(Icon.getIconPath(Icon.SELECT_DOWN))
            }

        })
    }

    fun reset(entity: AccountEntity){
        if(entity.type == AccountEntity.TYPE_ACCOUNT){
            // The key is built from the uid, so uid 42 gives "oversea_bind_email_dialog_time_42",
            // and it is cleared only for TYPE_ACCOUNT entries.
            val key = "oversea_bind_email_dialog_time_" + entity.uid
            PreferenceTools.remove(mSdkActivity,key)
        }
    }

    fun compareCurrent(entity: AccountEntity){
        // Accounts are matched by uid rather than by the database id used in deleteById.
        if(currentAccountEntity?.uid == entity.uid){
            currentAccountEntity = accountEntityDao.getFirstAccountEntityByTypes(2, 3)
            if(currentAccountEntity == null)
            {
                // With no accounts left, the other-login UI is opened and the layout here is not
                // updated.
                ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin").showUI()
            }else{
                mLayout?.update(currentAccountEntity)
            }

        }
    }

}
