/*
 * Starts SdkActivity from the current activity with extras that make it host WebActivity for a
 * given URL. The overloads chain with defaults, type 1 and then top true, and only the
 * six-argument load builds and launches the intent.
 */
package com.dalvivex.sdk.platform.module.web;

import android.content.Intent;
import android.text.TextUtils;

import com.torvinor.openapi.ComboApplication;
import com.landaRen.support.utils.LogUtils;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.dalvivex.sdk.platform.SdkActivity;

/**
 * web 启动管理
 */
public class WebManager {
    public static RuntimeDirector m__m;

    /**
     * Holder idiom: Inner is initialised, and the single instance built, on the first call, with
     * the JVM's class-initialisation locking making that thread-safe.
     */
    public static WebManager getInstance() {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(0)) {
            return (WebManager) m.invocationDispatch(0, null, ArrayHelper.EMPTY);
        }

        return Inner.INSTANCE;
    }

    private static class Inner {
        final static WebManager INSTANCE = new WebManager();
    }

    public void load(String url, String model, Intent intent, String title) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(1)) {
            m.invocationDispatch(1, this, url, model, intent, title);
            return;
        }

        load(url, model, intent, 1, title);
    }

    public void load(String url, String model, Intent intent, int type, String title) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(2)) {
            m.invocationDispatch(2, this, url, model, intent, type, title);
            return;
        }

        load(url, model, intent, type, title, true);
    }

    public void load(String url, String model, Intent intent, int type, String title, boolean top) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(3)) {
            m.invocationDispatch(3, this, url, model, intent, type, title, top);
            return;
        }

        Intent startIntent = new Intent(ComboApplication.getCurrentActivity(), SdkActivity.class);
        // The caller's extras are copied only when model is non-empty, and before the fixed
        // extras, so same-named keys such as "type" or "web_url" are overwritten.
        if (!TextUtils.isEmpty(model)) {
            startIntent.putExtra("back_model", model);
            if (intent != null) {
                startIntent.putExtras(intent);
            }
        }
        // Names WebActivity, whose constructor reads the "type", "title" and "web_url" extras set
        // here.
        startIntent.putExtra("model", "com.dalvivex.sdk.platform.module.web.WebActivity");
        startIntent.putExtra("dialog_style", false);
        startIntent.putExtra("type", type);
        startIntent.putExtra("title", title);
        // NEW_TASK is always added; CLEAR_TOP is added only when top is true, which the shorter
        // overloads pass.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (top) {
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startIntent.putExtra("web_url", url);
        LogUtils.d("load url:" + url);
        ComboApplication.getCurrentActivity().startActivity(startIntent);
    }
}
