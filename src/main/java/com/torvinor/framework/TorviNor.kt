/*
 * Entry points for an engine bridge. Game calls go by function name to ComboInternal. Each
 * activity callback becomes one ActivityStatus sent to LifecycleManager. Intents and activity
 * results travel on the status itself. The permission result first goes to the launch handler.
 */
package com.torvinor.framework

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.torvinor.framework.module.launch.LaunchHandler
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.LifecycleManager

/**
 * What an engine bridge calls: the game's invocations and its activity's lifecycle, which goes
 * to the modules as ActivityStatus.
 */
object TorviNor {

    /**
     * The create step only sends ON_CREATE and sets up nothing else.
     */
    fun init() {
        LifecycleManager.notifyActivityStatus(ActivityStatus.ON_CREATE)
    }

    /**
     * The default index of -1 is passed on unchanged. Dispatchers such as InfoModule's answer an
     * unknown function only when the index is 0 or more, so with -1 an unknown name gets no reply.
     */
    fun invoke(funcName: String, params: String?, index: Int = -1) {
        ComboInternal.invoke(funcName, params, index)
    }

    /**
     * This is the synchronous path: the dispatcher's answer string comes straight back to the
     * caller.
     */
    fun invokeReturn(funcName: String, params: String?): String? {
        return ComboInternal.invokeReturn(funcName, params)
    }

    fun onStart() = LifecycleManager.notifyActivityStatus(ActivityStatus.ON_START)

    fun onResume() = LifecycleManager.notifyActivityStatus(ActivityStatus.ON_RESUME)

    fun onRestart() = LifecycleManager.notifyActivityStatus(ActivityStatus.ON_RESTART)

    fun onPause() = LifecycleManager.notifyActivityStatus(ActivityStatus.ON_PAUSE)

    fun onStop() = LifecycleManager.notifyActivityStatus(ActivityStatus.ON_STOP)

    fun onDestroy() = LifecycleManager.notifyActivityStatus(ActivityStatus.ON_DESTROY)

    fun onNewIntent(intent: Intent?) =
        LifecycleManager.notifyActivityStatus(ActivityStatus.ON_NEW_INTENT.withIntent(intent))

    /**
     * LaunchHandler gets the raw result before the modules hear of the event. The modules are not
     * given the codes or the arrays.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        LaunchHandler.instance.onRequestPermissionsResult(requestCode, permissions, grantResults)
        LifecycleManager.notifyActivityStatus(ActivityStatus.ON_REQUEST_PERMISSIONS_RESULT)
    }

    fun onAttachedToWindow() = LifecycleManager.notifyActivityStatus(ActivityStatus.ON_ATTACHED_TO_WINDOW)

    fun onDetachedFromWindow() = LifecycleManager.notifyActivityStatus(ActivityStatus.ON_DETACHED_FROM_WINDOW)

    /**
     * The request code, result code and data are attached to the status, so listeners can match
     * their own requests.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        LifecycleManager.notifyActivityStatus(ActivityStatus.ON_ACTIVITY_RESULT.withActivityResult(requestCode, resultCode, data))

    /**
     * Only the event is sent. outState and newConfig are not passed on.
     */
    fun onSaveInstanceState(outState: Bundle) = LifecycleManager.notifyActivityStatus(ActivityStatus.ON_SAVE_INSTANCE_STATE)

    fun onConfigurationChanged(newConfig: Configuration) =
        LifecycleManager.notifyActivityStatus(ActivityStatus.ON_CONFIGURATION_CHANGED)

    fun onBackPressed() = LifecycleManager.notifyActivityStatus(ActivityStatus.ON_BACK_PRESSED)
}
