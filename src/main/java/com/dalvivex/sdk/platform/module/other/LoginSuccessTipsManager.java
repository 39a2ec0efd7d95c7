/*
 * Shows a banner in its own window after login. show() builds a LoginSuccessTipsLayout, adds it
 * through the activity's WindowManager and slides it down from above the top edge. When the
 * slide-in ends, its listener waits 2000 ms on mMainHandler and slides the view back up. When that
 * slide-out ends, it removes the window and closes the "Login.SuccessTip" interface in
 * ReplaceableUIManager. The fields mWm, height, tipsHeight and liuHaiStatusHeight are shared
 * between show() and these listeners. Each method first hands itself to m__m.invocationDispatch
 * when isRedirect is true for its index.
 */
package com.dalvivex.sdk.platform.module.other;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.torvinor.framework.base.SDKConfig;
import com.torvinor.openapi.ComboApplication;
import com.landaRen.support.utils.LiuHaiScreenUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.dalvivex.sdk.platform.module.other.view.LoginSuccessTipsLayout;

/**
 * 用户登录完成后显示的提示框
 */
public class LoginSuccessTipsManager {

    /**
     * Set in show() and read by the final listener to remove the view, so it refers to the window
     * manager from the most recent show().
     */
    public WindowManager mWm;
    /**
     * Pixel distance the tips view slides down to; it is computed only while it is 0, so later
     * calls reuse the first nonzero value.
     */
    public int height;
    /**
     * Banner height in pixels, from 90 design units; the animations start and end at minus this
     * value, which puts the view fully above its window.
     */
    public int tipsHeight;
    /**
     * Extra top offset for a notched portrait screen; it stays 0 unless show() finds a positive
     * status bar height.
     */
    public int liuHaiStatusHeight;

    /**
     * Uses the looper of the thread that creates the singleton; the 2000 ms pause before the
     * slide-out runs there.
     */
    public Handler mMainHandler = new Handler(Looper.myLooper());

    public static RuntimeDirector m__m;

    private LoginSuccessTipsManager() {
        // empty
    }

    public static LoginSuccessTipsManager getInstance() {

        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(0)) {
            return (LoginSuccessTipsManager) director.invocationDispatch(0, null, ArrayHelper.EMPTY);
        }
        return Inner.INSTANCE;
    }

    /**
     * 添加登录完成后的提示框
     */
    public void show() {

        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, ArrayHelper.EMPTY);
            return;
        }
        Activity activity = SDKConfig.Companion.getInstance().getActivity();
        // The notch offset is taken only in portrait and when LiuHaiScreenUtils.deal returns true;
        // a status bar height of 0 or less keeps the previous value.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                && LiuHaiScreenUtils.deal(activity, false)) {
            int h = ScreenUtils.getStatusBarHeight(activity);
            if (h > 0) {
                liuHaiStatusHeight = h;
            }
        }

        mWm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final LoginSuccessTipsLayout tipsView = new LoginSuccessTipsLayout(activity);
        // The tips view is wrapped in this RelativeLayout, which is what gets added to the window
        // and later removed through tipsView.getParent().
        RelativeLayout layout = new RelativeLayout(activity);
        layout.addView(tipsView);
        layout.setMinimumWidth(ScreenUtils.getLayoutWidth(activity));

        if (height == 0) {
            // Uses the configured distance2top when the layout has one, otherwise getMarginTop().
            height = tipsView.getDistance2Top(liuHaiStatusHeight, getMarginTop());
        }
        tipsHeight = getPx(90);
        // Slides from -tipsHeight to height. For example, with tipsHeight 90 px and height 110 px
        // the view moves 200 px down over 500 ms, and fill-after keeps it at 110.
        Animation animation = new TranslateAnimation(0, 0,
                -tipsHeight, height);
        animation.setDuration(500);
        animation.setFillAfter(true);
        // The listener is attached before the animation starts so that its end callback can
        // schedule the slide-out.
        setAniListener(animation, tipsView);
        WindowManager.LayoutParams params = getLayoutParams(tipsView);
        // The wrapper is added to the window first, and the animation is then started on the
        // attached tips view.
        mWm.addView(layout, params);
        tipsView.startAnimation(animation);
        animation.startNow();
    }

    /**
     * Builds a window as wide as the screen layout width and as tall as 90 design units plus the
     * top distance, so the view fits at its end position. The flags keep the window from taking
     * focus or touches outside its bounds, keep the screen on, and let the window extend past
     * screen limits.
     */
    private WindowManager.LayoutParams getLayoutParams(LoginSuccessTipsLayout tipsView) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(2)) {
            return (WindowManager.LayoutParams) director.invocationDispatch(2, this, tipsView);
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

        params.width = ScreenUtils.getLayoutWidth(ComboApplication.getContext());
        // Calls getDistance2Top again rather than reading the cached height field.
        params.height = getPx(90) + tipsView.getDistance2Top(liuHaiStatusHeight, getMarginTop());
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        // Cutout mode is set only on API levels that have the field; SHORT_EDGES lets the window
        // draw into the notch area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        return params;
    }

    /**
     * The slide-out reuses the height and tipsHeight fields, so it runs the slide-in path in
     * reverse.
     */
    private void setAniListener(final Animation animation, final LoginSuccessTipsLayout tipsView) {

        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, animation, tipsView);
            return;
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            public static RuntimeDirector m__m;

            @Override
            public void onAnimationStart(Animation animation) {

                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(1)) {
                    director.invocationDispatch(1, this, animation);
                    return;
                }
                // Keeps the banner fully shown for 2000 ms after the slide-in before sliding it
                // back.
                mMainHandler.postDelayed(new Runnable() {
                    public static RuntimeDirector m__m;

                    @Override
                    public void run() {

                        RuntimeDirector director = m__m;
                        if (director != null && director.isRedirect(0)) {
                            director.invocationDispatch(0, this, ArrayHelper.EMPTY);
                            return;
                        }
                        TranslateAnimation animation = new TranslateAnimation(0,
                                0,
                                height,
                                -tipsHeight);
                        animation.setDuration(500);
                        animation.setFillAfter(true);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            public static RuntimeDirector m__m;

                            @Override
                            public void onAnimationStart(Animation animation) {

                                RuntimeDirector director = m__m;
                                if (director != null && director.isRedirect(0)) {
                                    director.invocationDispatch(0, this, animation);
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                RuntimeDirector director = m__m;
                                if (director != null && director.isRedirect(1)) {
                                    director.invocationDispatch(1, this, animation);
                                    return;
                                }
                                // Removes the wrapper layout, which is the parent of tipsView,
                                // immediately. The parent check skips removal when the view is
                                // already detached, and any exception from the window manager is
                                // only printed.
                                if (mWm != null && tipsView != null) {
                                    if (tipsView.getParent() != null) {
                                        try {
                                            mWm.removeViewImmediate((View) tipsView.getParent());
                                            // Runs only after the removal call returns without
                                            // throwing.
                                            ReplaceableUIManager.INSTANCE.closeUserInterface("Login.SuccessTip");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                                RuntimeDirector director = m__m;
                                if (director != null && director.isRedirect(2)) {
                                    director.invocationDispatch(2, this, animation);
                                }
                            }
                        });
                        if (tipsView != null) {
                            tipsView.startAnimation(animation);
                        }
                    }
                }, 2000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(2)) {
                    director.invocationDispatch(2, this, animation);
                }
            }
        });

    }

    /**
     * Top margin in pixels: 30 design units by default, or in portrait the notch height plus 50
     * units. For example, a notch of 80 px with 50 units scaling to 60 px gives 140.
     */
    private int getMarginTop() {

        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(4)) {
            return (int) director.invocationDispatch(4, this, ArrayHelper.EMPTY);
        }
        int moveDistance = getPx(30);
        // 竖屏
        if (ComboApplication.getCurrentActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            moveDistance = liuHaiStatusHeight + getPx(50);
        }

        return moveDistance;
    }

    /**
     * Converts a design size to pixels for the current activity through the SDK's own ScreenUtils,
     * not the support ScreenUtils imported above.
     */
    private int getPx(int designPx) {

        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(5)) {
            return (int) director.invocationDispatch(5, this, designPx);
        }
        return com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(ComboApplication.getCurrentActivity(), designPx);
    }

    /**
     * Holder class, so the singleton is built on the first getInstance() call under
     * class-initialization locking.
     */
    private static class Inner {
        public static final LoginSuccessTipsManager INSTANCE = new LoginSuccessTipsManager();
    }
}
