/*
 * Shows a loading dialog that is centered, transparent, undimmed and not cancelable, with a
 * LoadingLayout created in onCreate as its content. setLoadingText may run before or after
 * creation: it stores the text, and onCreate applies the stored text once the layout exists.
 */
package com.landaren.combo.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaren.combo.views.LoadingLayout;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class ProgressDialog extends AlertDialog {

    // Runtime Director
    public static RuntimeDirector m__m;

    public LoadingLayout mLoadingLayout;

    public String text;

    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        RuntimeDirector m__m = ProgressDialog.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, savedInstanceState);
            return;
        }
        super.onCreate(savedInstanceState);
        LogUtils.d("ProgressDialog onCreate");
        mLoadingLayout = new LoadingLayout(getContext());
        setContentView(mLoadingLayout);
        setCancelable(false);

        // With no window, the method returns before the stored text reaches the layout, so earlier
        // text is not applied here.
        if (getWindow() == null) {
            return;
        }
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setDimAmount(0f);
        // The width is 400 design pixels, converted by ScreenUtils for this screen, and the height
        // follows the content.
        getWindow().setLayout(ScreenUtils.getDesignPx(getContext(), 400f), WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        // Immersive fullscreen, hide navigation and status bars
        getWindow().getDecorView().setSystemUiVisibility(5894);
        mLoadingLayout.setText(text);
    }

    public void setLoadingText(String text) {
        RuntimeDirector m__m = ProgressDialog.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, text);
            return;
        }
        this.text = text;
        LoadingLayout mLoadingLayout = this.mLoadingLayout;
        // Before onCreate the layout is null, so only the field changes and onCreate applies the
        // text later.
        if (mLoadingLayout != null) {
            mLoadingLayout.setText(text);
        }
    }
}
