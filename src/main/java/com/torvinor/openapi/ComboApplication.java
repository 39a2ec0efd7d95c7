/*
 * Holds process-wide references to the application context and to the activity in use, and signals
 * LifecycleObservable when the app moves between foreground and background. onCreate publishes the
 * context and starts Initializer. On API 28 and above it also sets a WebView data directory suffix
 * in every process other than the main one. Lifecycle callbacks are registered only in the main
 * process, and on every process below API 28. They count started activities to detect foreground
 * and background changes and record the resumed activity. getCurrentActivity returns that
 * activity, or the one given to setGameActivity when no activity is recorded.
 */
package com.torvinor.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.torvinor.framework.Initializer;
import com.torvinor.framework.utils.ComboLog;
import com.torvinor.support.base.utils.AppContextUtils;
import com.landaren.combo.framework.LifecycleObservable;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class ComboApplication extends Application {
    public static RuntimeDirector m__m;
    public static Context sContext;
    public static Activity sCurrentForegroundActivity;
    public static Activity sGameRenderActivity;
    /**
     * Count of activities started but not yet stopped. A change from 0 to 1 means foreground, and
     * a change from 1 to 0 means background.
     */
    public int actCount = 0;

    public static Context getContext() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return (Context) runtimeDirector.invocationDispatch(0, null, ArrayHelper.EMPTY);
        }
        return sContext;
    }


    public static Activity getCurrentActivity() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            return (Activity) runtimeDirector.invocationDispatch(1, null, ArrayHelper.EMPTY);
        }
        // Falls back to the game render activity whenever no activity is recorded as resumed, for
        // example after the last resumed activity has stopped.
        return sCurrentForegroundActivity == null ? sGameRenderActivity: sCurrentForegroundActivity;
    }

    public static void setGameActivity(Activity activity) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, null, activity);
            return;
        }
        sGameRenderActivity = activity;
    }

    @Override
    public void onCreate() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, ArrayHelper.EMPTY);
            return;
        }

        ComboLog.i("application onCreate");

        // The context is published before Initializer.start runs, so anything started there
        // already sees it set.
        sContext = getApplicationContext();
        AppContextUtils.INSTANCE.setAppContext(sContext);

        Initializer.INSTANCE.start(this);

        super.onCreate();

        // Stays true below API 28, where the process name is never read, so the callbacks are then
        // always registered.
        boolean isMainProgress = true;
        if (Build.VERSION.SDK_INT >= 28) {  // WebView needs a separate data directory in each non-main process
            String processName = getProcessName();
            ComboLog.d("processName:" + processName);
            // A process whose name differs from the package name gets its own suffix. Any
            // exception from the call is ignored, which leaves the default directory.
            if (!getApplicationContext().getPackageName().equals(processName)) {
                try {
                    WebView.setDataDirectorySuffix(processName);
                } catch (Exception e) {
                }
            }
            // TextUtils.equals returns false when processName is null, so such a process skips the
            // callbacks.
            isMainProgress = TextUtils.equals(processName,
                    getApplicationContext().getPackageName());
        }

        ComboLog.d("onCreate " + getApplicationContext());
        if (isMainProgress) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

                public static RuntimeDirector m__m;

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                        runtimeDirector.invocationDispatch(0, this, activity, savedInstanceState);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                        runtimeDirector.invocationDispatch(1, this, activity);
                        return;
                    }
                    ComboLog.d("onActivityStarted:" + activity);
                    actCount++;
                    // Only the first started activity signals foreground; starting a second while
                    // one is visible changes nothing.
                    if (actCount == 1) {
                        LifecycleObservable.INSTANCE.invokeApplicationForeground();
                    }

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                        runtimeDirector.invocationDispatch(2, this, activity);
                        return;
                    }
                    // The last resumed activity wins, so getCurrentActivity follows whatever is on
                    // screen.
                    sCurrentForegroundActivity = activity;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                        runtimeDirector.invocationDispatch(3, this, activity);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
                        runtimeDirector.invocationDispatch(4, this, activity);
                        return;
                    }
                    ComboLog.d("onActivityStopped:" + activity);
                    actCount--;
                    // Background is signalled only when the last started activity stops, for
                    // example when the count goes from 1 to 0.
                    if (actCount == 0) {
                        // app background
                        LifecycleObservable.INSTANCE.invokeApplicationBackground();
                    }

                    // Clears the reference only if it still points at this activity. If B resumes
                    // before A stops, stopping A leaves B recorded.
                    if (activity == sCurrentForegroundActivity) {
                        sCurrentForegroundActivity = null;
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
                        runtimeDirector.invocationDispatch(5, this, activity, outState);
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
                        runtimeDirector.invocationDispatch(6, this, activity);
                    }
                }

            });
        }
    }
}
