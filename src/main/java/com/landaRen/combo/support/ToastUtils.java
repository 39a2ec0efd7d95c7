/*
 * Shows short and long text toasts from any thread, and reloads the font of the short toast's text
 * view. Each method first checks m__m: when it is set and isRedirect returns true for that
 * method's index (0 to 5), the arguments go to invocationDispatch and the rest of the method is
 * skipped. Otherwise show, showLong and updateFont move to the main thread and call their private
 * counterparts, which build or reuse the static Toast and TextView pairs. The short pair (mToast,
 * mView) and the long pair (mToastExt, mViewExt) are static, so every caller shares them.
 */
package com.landaren.combo.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torvinor.openapi.ComboApplication;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.PathConfigKt;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.Tools;
import com.landaren.combo.font.ComboFontManager;
import com.landaren.combo.info.SDKInfo;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class ToastUtils {

    /**
     * Holds the last short toast. After the first short show, each call replaces it with a new
     * instance that always carries the same mView.
     */
    public static Toast mToast = null;
    /**
     * Built once, on the first short show, and reused by every later short toast. Its font, colors
     * and padding are fixed at that point, and later calls only change its text.
     */
    public static TextView mView = null;
    /**
     * The long toast and its view are built once, on the first showLong, and then reused
     * unchanged.
     */
    public static Toast mToastExt = null;
    public static TextView mViewExt = null;
    public static RuntimeDirector m__m;

    public static void show(String text) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, null, text);
            return;
        }
        // The toast and its view must be built on the main thread. From any other thread the work
        // is posted to the main thread; on the main thread it runs at once.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showInMainThread(text);
                }
            });
        } else {
            showInMainThread(text);
        }
    }

    private static void showInMainThread(String text) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, null, text);
            return;
        }
        // Prefers the current activity so the vertical offset below can be computed, and falls
        // back to the application context when no activity is current.
        Context context = ComboApplication.getCurrentActivity();
        if (context == null) {
            context = ComboApplication.getContext();
        }

        if (mToast == null) {
            // Sizes scale with the layout width over a base of 600. At a width of 1200, padding is
            // 1200*35/600 = 70 and the vertical border is 1200*20/600 = 40, with integer division
            // truncating.
            int padding = ScreenUtils.getLayoutWidth(context) * 35 / 600;
            int borderWidth = ScreenUtils.getLayoutWidth(context) * 20 / 600;

            mToast = new Toast(context.getApplicationContext());
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            // Only an Activity can supply Tools.getSoftBoardHeight. A nonzero height lifts the
            // toast by half of it, so 400 gives a y offset of -200, while zero leaves the toast
            // centered.
            if (context instanceof Activity) {
                int boardHeight = Tools.getSoftBoardHeight((Activity) context);
                if (boardHeight != 0) {
                    mToast.setGravity(Gravity.CENTER, 0, -boardHeight / 2);
                }
            }

            mView = new TextView(context.getApplicationContext());
            // A font failure is printed and ignored, and the toast still shows with the view's
            // default typeface.
            try {
                Tools.applyFont(mView,
                        PathConfigKt.getFontEntirePath(context, SDKInfo.INSTANCE.getCallerInfo().getLanguage()),
                        ComboFontManager.INSTANCE.createTypeface(context)
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
            mView.setTextColor(Color.WHITE);
            mView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(context, 26.0F));
            mView.setBackgroundDrawable(new RoundCorner(context.getApplicationContext(), 0xB3000000));
            mView.setGravity(Gravity.CENTER);
            mView.setPadding(padding, borderWidth, padding, borderWidth);
            mToast.setView(mView);
            // Requests immersive, fullscreen and hidden-navigation flags on the toast's view,
            // which is the mView set just above.
            mToast.getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            // The previous toast is cancelled before a fresh one is built, so the new text is not
            // held back behind it. The existing mView moves onto the new toast and keeps the
            // styling it got when first built.
            mToast.cancel();
            mToast = new Toast(context.getApplicationContext());
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            if (context instanceof Activity) {
                int boardHeight = Tools.getSoftBoardHeight((Activity) context);
                if (boardHeight != 0) {
                    mToast.setGravity(Gravity.CENTER, 0, -boardHeight / 2);
                }
            }
            mToast.setView(mView);
        }
        // The text is set after either branch, so both a newly built view and a reused one show
        // the current message.
        mView.setText(text);
        mToast.show();
    }

    public static void showLong(Context context, String text) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, null, context, text);
            return;
        }
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showLongInMainThread(context, text);
                }
            });
        } else {
            showLongInMainThread(context, text);
        }
    }

    private static void showLongInMainThread(Context context, String text) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, null, context, text);
            return;
        }
        // Unlike the short toast, this path uses the caller's context as given, builds its layout
        // only once, and applies no gravity offset.
        if (mToastExt == null) {
            int padding = ScreenUtils.getLayoutWidth(context) * 35 / 600;

            mToastExt = new Toast(context.getApplicationContext());
            mToastExt.setDuration(Toast.LENGTH_LONG);
            mToastExt.setGravity(Gravity.CENTER, 0, 0);
            mViewExt = new TextView(context.getApplicationContext());

            mViewExt.setTextColor(Color.WHITE);
            // Text size follows the padding. At a layout width of 1200, padding is 70 and the size
            // is 70*3/4 = 52.5 px.
            mViewExt.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding * 3 / 4.0f);
            mViewExt.setBackgroundDrawable(new RoundCorner(context.getApplicationContext(), 0xB3000000));
            mViewExt.setPadding(padding, padding, padding, padding);
            mToastExt.setView(mViewExt);
        }

        // No cancel happens here, unlike the short path; the reused view just gets the new text
        // before show.
        mViewExt.setText(text);
        mToastExt.show();
    }

    public static void updateFont(final Context context){
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(4, null, context);
            return;
        }
        // Like show, this posts to the main thread when called from elsewhere, so mView is only
        // changed there.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updateFontInThread(context);
                }
            });
        } else {
            updateFontInThread(context);
        }
    }

    private static void updateFontInThread(Context context){
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(5)) {
            director.invocationDispatch(5, null, context);
            return;
        }
        // Only the short toast's view is updated. Nothing happens before the first show has built
        // mView, and mViewExt is never touched.
        if(mView != null){
            try {
                // Loads the typeface from the app's assets at the font path for the caller's
                // language. Any failure is printed and the old typeface stays.
                String path = PathConfigKt.getFontEntirePath(
                        context,
                        SDKInfo.INSTANCE.getCallerInfo().getLanguage());
                mView.setTypeface(Typeface.createFromAsset(context.getAssets(), path));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
