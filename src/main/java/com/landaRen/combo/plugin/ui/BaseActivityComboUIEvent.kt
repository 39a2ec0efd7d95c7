/*
 * Activity-backed event: close finishes the activity on its UI thread, and the UIStack entry is
 * removed only when onDestroyed arrives. startActivity tags the intent with the interface id
 * before launching it.
 */
package com.landaren.combo.plugin.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.landaRen.support.utils.LogUtils

abstract class BaseActivityComboUIEvent<T : IUILifecycle> constructor(interfaceId: String) :
    AbstractComboUIEvent<T>(interfaceId) {
  var activity: Activity? = null
  override fun close() {
    activity?.run {
      runOnUiThread {
        closeActivity(this)
      }
    }
    // Cleared at once even though closeActivity runs later, since the posted lambda already holds
    // the activity.
    activity = null
  }

  abstract fun closeActivity(activity: Activity)

  // The UI stack entry is removed in onDestroyed, once the activity is really gone
  override fun closeUI() {
    lifecyclePresenter.onDestroy()
    close()
  }

  override fun onDestroyed() {
    if (lifecyclePresenter.needTraceUIStack()) {
      LogUtils.i("UIStack log remove $interfaceId")
      UIStack.remove(this)
    }
    activityLikeListener?.onDestroyed()
  }

  fun startActivity(context: Context?, intent: Intent) {
    context?.let {
      intent.putExtra("interface_id", interfaceId)
      it.startActivity(intent)
    } ?: LogUtils.e("can not show ${intent.component?.className} because of null context")
  }
}
