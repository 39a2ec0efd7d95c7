/*
 * Base for screens hosted inside one SdkActivity: it does not extend an Android activity but
 * offers methods named after the lifecycle, key, back, permission and result callbacks, each of
 * which first hands the call to the static director when that is set and claims the method's
 * index, and otherwise runs a default body. The constructor registers the instance with
 * ActivityManager under its class name, and onDestroy removes it under the same name. A
 * "back_model" extra read at construction, plus a copy of the remaining extras taken on each
 * onResume, lets onBackPressed reopen SdkActivity on that model with those extras.
 */
package com.dalvivex.sdk.platform.module;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.landaRen.support.utils.ActivityManager;
import com.landaRen.support.utils.LogUtils;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.dalvivex.sdk.platform.SdkActivity;
import com.dalvivex.sdk.platform.coordinator.CoordinatorUtils;

public class BaseActivity {
    public static RuntimeDirector m__m;
    /**
     * Set only when the incoming intent has a non-empty "back_model" extra; otherwise it stays
     * null.
     */
    public String backModel; // 后退逻辑定制返回模块
    /**
     * Also kept only in that case, so getIntentExtras relies on a back model having been present.
     */
    public Intent intent; // 当前持有的Intent
    public SdkActivity mSdkActivity;

    public Intent backIntent;

    public BaseActivity(SdkActivity sdkActivity) {
        this(sdkActivity, (Intent)null);
    }

    public BaseActivity(SdkActivity sdkActivity, Intent intent) {

        // For an intent with model=A and back_model=B, backModel becomes B and the kept intent
        // loses both keys; removing "model" stops the extras later merged in onBackPressed from
        // replacing the "model" that method sets.
        if (intent != null) {
            String tmpBackModel = intent.getStringExtra("back_model");
            if (!TextUtils.isEmpty(tmpBackModel)) {
                backModel = tmpBackModel;
                intent.removeExtra("back_model");
                this.intent = intent;
                // 删除字段，防止从backIntent还原bundle的时候获取到这个值
                this.intent.removeExtra("model");
            }

        }

        mSdkActivity = sdkActivity;
        // Keyed by the runtime class name, which is the same key onDestroy uses to remove the
        // entry.
        ActivityManager.getInstance().setActivity(getClass().getName(), sdkActivity);
        LogUtils.d("---> SDKActivity: onCreate " + getClass().getName());
    }

    /**
     * Reads one extra, then removes it from the kept intent, so a second call with the same key
     * gets null. The cast is unchecked, so a wrong class only fails where the result is used.
     */
    public <T> T getIntentExtras(Class<T> clazz, String key) {
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            Object obj = m__m.invocationDispatch(0, this, clazz, key);
            return (T) obj;
        } else {
            Bundle bundle = intent.getExtras();
            T target = (T) bundle.get(key);
            intent.removeExtra(key);
            return target;
        }
    }

    /**
     * Builds a new Intent holding only the kept intent's extras, or returns null when there is no
     * back model or there are no extras.
     */
    public Intent copyIntent() {
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            return (Intent) m__m.invocationDispatch(1, this, ArrayHelper.EMPTY);
        } else if (TextUtils.isEmpty(backModel)) {
            return null;
        } else if (intent != null && intent.getExtras() != null && !intent.getExtras().isEmpty()) {
            Intent tmpIntent = new Intent();
            tmpIntent.putExtras(intent);
            return tmpIntent;
        } else {
            return null;
        }
    }

    public String getBackModel() {
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            return (String) m__m.invocationDispatch(2, this, ArrayHelper.EMPTY);
        } else {
            return backModel;
        }
    }

    public Intent getBackData() {
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            return (Intent) m__m.invocationDispatch(3, this, ArrayHelper.EMPTY);
        } else {
            return backIntent;
        }
    }

    public void onDestroy() {
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, this, ArrayHelper.EMPTY);
        } else {
            // Coordinator listeners hear of the destroy before the ActivityManager entry is
            // removed.
            CoordinatorUtils.INSTANCE.tryNotifyEventsOnActivityDestroy(this);
            ActivityManager.getInstance().onDestroy(getClass().getName(), mSdkActivity);
            LogUtils.d("---> SDKActivity: onDestroy " + getClass().getName());
        }
    }

    public void onPause() {
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(5)) {
            m__m.invocationDispatch(5, this, ArrayHelper.EMPTY);
        } else {
            LogUtils.d("---> SDKActivity: onPause " + getClass().getName());
        }
    }

    public void onStop() {
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(6)) {
            m__m.invocationDispatch(6, this, ArrayHelper.EMPTY);
        } else {
            LogUtils.d("---> SDKActivity: onStop " + getClass().getName());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(7)) {
            m__m.invocationDispatch(7, this, new Object[]{requestCode, resultCode, data});
        } else {
            CoordinatorUtils.INSTANCE.tryNotifyEventsOnActivityResult(this, requestCode, resultCode, data);
            LogUtils.d("---> SDKActivity: onActivityResult " + getClass().getName());
        }
    }

    public void onResume() {
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(8)) {
            m__m.invocationDispatch(8, this, ArrayHelper.EMPTY);
        } else {
            LogUtils.d("---> SDKActivity: onResume " + getClass().getName());
            // Retaken on every resume, so extras removed through getIntentExtras since the last
            // resume are no longer restored on back.
            backIntent = copyIntent();
        }
    }

    /**
     * Default: the key event is reported as not handled.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(9)) {
            return (boolean) m__m.invocationDispatch(9, this, event);
        } else {
            return false;
        }
    }

    /**
     * Default: the back press is not intercepted.
     */
    public boolean interceptBackPressed() {
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(10)) {
            return (boolean) m__m.invocationDispatch(10, this, ArrayHelper.EMPTY);
        } else {
            return false;
        }
    }

    /**
     * Without a redirect this does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(12)) {
            m__m.invocationDispatch(12, this, new Object[]{requestCode, permissions, grantResults});
        }
    }


    /**
     * Coordinator listeners get the first chance to consume the press. Otherwise, if getBackModel
     * is non-empty, SdkActivity is started with "model" set to it, FLAG_ACTIVITY_CLEAR_TOP is
     * added when closeAll is true, and the extras saved at the last onResume are merged in; with
     * an empty back model nothing happens.
     */
    public void onBackPressed(boolean closeAll) {
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(11)) {
            m__m.invocationDispatch(11, this, closeAll);
        } else {
            String tmpModel = getBackModel();

            CoordinatorUtils coordinatorUtils = CoordinatorUtils.INSTANCE;

            if (coordinatorUtils.tryNotifyEventsOnBackpress(this)) {
                return;
            } else if (!TextUtils.isEmpty(tmpModel)) {
                Intent intent = new Intent(mSdkActivity, SdkActivity.class);
                intent.putExtra("model", tmpModel);
                if (closeAll) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                if (getBackData() != null) {
                    intent.putExtras(getBackData());
                }

                mSdkActivity.startActivity(intent);
            }

        }
    }

    public void onRestart() {
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(13)) {
            m__m.invocationDispatch(13, this, ArrayHelper.EMPTY);
        } else {
            LogUtils.d("---> SDKActivity: onRestart " + getClass().getName());
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(14)) {
            m__m.invocationDispatch(14, this, configuration);
        } else {
            LogUtils.d("---> SDKActivity: onConfigurationChanged " + getClass().getName());
        }
    }

    public void finish() {
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(15)) {
            m__m.invocationDispatch(15, this, ArrayHelper.EMPTY);
        } else {
            LogUtils.d("---> SDKActivity: finish " + getClass().getName());
        }
    }

    public SdkActivity getSdkActivity() {
        RuntimeDirector m__m = BaseActivity.m__m;
        return (m__m != null && m__m.isRedirect(16)) ? (SdkActivity) m__m.invocationDispatch(16, this, ArrayHelper.EMPTY) : mSdkActivity;
    }

}
