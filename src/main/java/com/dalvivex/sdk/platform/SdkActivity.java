package com.dalvivex.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.dalvivex.sdk.platform.module.BaseActivity;
import com.landaRen.support.utils.LogUtils;

import java.lang.reflect.Constructor;

/**
 * The one activity that hosts the SDK's pages. The "model" extra names the page (a BaseActivity
 * subclass built with (SdkActivity, Intent) or (SdkActivity)); every lifecycle call goes to it.
 */
public class SdkActivity extends Activity {
    public BaseActivity baseModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String model = getIntent().getStringExtra("model");
        if (TextUtils.isEmpty(model)) {
            LogUtils.e("SdkActivity started without a model");
            finish();
            return;
        }
        try {
            Class<?> clazz = Class.forName(model);
            try {
                Constructor<?> constructor = clazz.getConstructor(SdkActivity.class, Intent.class);
                baseModel = (BaseActivity) constructor.newInstance(this, getIntent());
            } catch (NoSuchMethodException e) {
                baseModel = (BaseActivity) clazz.getConstructor(SdkActivity.class).newInstance(this);
            }
        } catch (Exception e) {
            LogUtils.e("SdkActivity cannot open model " + model + ": " + e);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (baseModel != null) baseModel.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (baseModel != null) baseModel.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (baseModel != null) baseModel.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (baseModel != null) baseModel.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (baseModel != null) baseModel.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (baseModel != null) baseModel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (baseModel != null) baseModel.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (baseModel != null) baseModel.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (baseModel != null && baseModel.dispatchKeyEvent(event)) return true;
        return super.dispatchKeyEvent(event);
    }

    /**
     * The back key: the page may keep it (a web page going back); otherwise the page goes back,
     * unless it already left by itself (a web page ends and goes back on the back key).
     */
    @Override
    public void onBackPressed() {
        if (baseModel != null && baseModel.interceptBackPressed() || isFinishing()) return;
        onCodeBackPressed();
    }

    /** Going back asked by the page itself (its close button): the page's back, then this page ends. */
    public void onCodeBackPressed() {
        if (baseModel != null) baseModel.onBackPressed(false);
        finish();
    }

    @Override
    public void finish() {
        if (baseModel != null) baseModel.finish();
        super.finish();
    }
}
