/*
 * Shows a ContentWebView in a borderless, full-screen, transparent dialog that floats over a host
 * Activity. setContentView wires everything up: it prepares the window, starts keyboard tracking,
 * and re-applies immersive system UI flags whenever the keyboard opens or closes. setFrame,
 * setPosition and setSize then stretch the window over the whole display and place and size the
 * web view inside it. Touches outside the web view go on to the activity. hide and show take the
 * decor view out of the window manager, or shrink it, and later put it back, with isHidden,
 * isViewRemoved, width and height tracking that state. Every method first checks the static m__m
 * hook and hands the call to it when it redirects, using its own index.
 */
package com.landaRen.sdk.webview.framework;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.torvinor.support.base.BaseLifeCyleDialog;
import com.landaRen.sdk.webview.common.system.software.keyboard.KeyboardHeightProvider;
import com.landaRen.sdk.webview.common.system.software.keyboard.OnKeyboardChangedListener;
import com.landaRen.sdk.webview.common.utils.LogUtils;
import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.entity.GameFrame;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.List;

public class WebDialog extends BaseLifeCyleDialog implements OnKeyboardChangedListener {
    // Hotfix hook; when set, calls are redirected to the patched implementation.
    public static RuntimeDirector m__m;
    /**
     * Saved height of the decor view, set when hideWindowView shrinks the view and written back by
     * resumeWindowView.
     */
    public int height;
    public ContentWebView contentView;
    /**
     * True between hideWindowView and the next resumeWindowView; both methods check it, so
     * repeated hide or resume calls do nothing.
     */
    public boolean isHidden;
    /**
     * True when hiding removed the decor view from the window manager instead of shrinking it, so
     * resuming must add it back rather than update its layout.
     */
    public boolean isViewRemoved;
    /**
     * When false, both back paths do nothing, so back presses never go back in the page or dismiss
     * the dialog.
     */
    public boolean backEnabled;
    public Activity activity;
    public Handler mainHandler;
    /**
     * Created in setContentView; it reports keyboard changes to onChange only while show has
     * registered this dialog as its observer.
     */
    public KeyboardHeightProvider provider;
    /**
     * Saved width of the decor view, paired with height.
     */
    public int width;

    /**
     * Uses the Holo theme with no action bar; the real window setup is delayed until
     * setContentView.
     */
    public WebDialog(Activity activity, boolean backEnabled) {
        super(activity, android.R.style.Theme_Holo_NoActionBar);
        this.activity = activity;
        this.backEnabled = backEnabled;
    }

    /**
     * Must run before setFrame, which posts to mainHandler and would fail if mainHandler were
     * still null.
     */
    public void setContentView(final ContentWebView contentView) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, contentView);
            return;
        }
        this.contentView = contentView;
        mainHandler = new Handler(activity.getMainLooper());
        // Window flags and cutout mode are set before the content is attached.
        prepareWindow();
        super.setContentView(contentView);
        final Window window = getWindow();
        provider = new KeyboardHeightProvider(activity);
        // The provider is started on a later pass of the main loop, not in this call, so the
        // content set above is in place first.
        this.mainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            public void run() {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                provider.start();
            }
        });
        if (window != null && contentView != null) {
            contentView.setVideoShowParentView((ViewGroup) window.getDecorView());
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public static RuntimeDirector m__m;
                public final int defaultKeyboardHeightDP = 100;
                // The threshold is 100 dp, plus 48 dp on API 21 and later, giving 148 dp.
                public final int EstimatedKeyboardDP = this.defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= 21 ? 48 : 0);
                public final Rect rect = new Rect();
                public boolean alreadyOpen;

                public void onGlobalLayout() {
                    RuntimeDirector director = m__m;
                    if (director != null && director.isRedirect(0)) {
                        director.invocationDispatch(0, this, ArrayHelper.EMPTY);
                        return;
                    }
                    int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) this.EstimatedKeyboardDP, contentView.getResources().getDisplayMetrics());
                    contentView.getWindowVisibleDisplayFrame(this.rect);
                    // Counts the keyboard as open when the root view is taller than the visible
                    // frame by at least the threshold. For example, at density 2.0 the threshold
                    // is 296 px; a 1080 px root with a 700 px visible frame differs by 380, so it
                    // counts as shown.
                    boolean isShown = contentView.getRootView().getHeight() - (this.rect.bottom - this.rect.top) >= estimatedKeyboardHeight;
                    // Acts only when the state flips, so immersive mode is re-applied once per
                    // keyboard open or close and not on every layout pass.
                    if (isShown != this.alreadyOpen) {
                        this.alreadyOpen = isShown;
                        hideSystemUI();
                    }
                }
            });
        }
        hideSystemUI();
    }

    /**
     * Sets the immersive visibility flags and adds a listener that sets them again whenever the
     * system changes visibility, so the bars are hidden again each time they appear.
     */
    private void hideSystemUI() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, ArrayHelper.EMPTY);
            return;
        }
        Window window = getWindow();
        if (window != null) {
            final View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(5894);
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                public static RuntimeDirector m__m;

                public void onSystemUiVisibilityChange(int visibility) {
                    RuntimeDirector director = m__m;
                    if (director != null && director.isRedirect(0)) {
                        director.invocationDispatch(0, this, visibility);
                        return;
                    }
                    decorView.setSystemUiVisibility(5894);
                }
            });
        }
    }

    private void prepareWindow() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, ArrayHelper.EMPTY);
            return;
        }
        LogUtils.d("Preparing window layout for web view dialog.");
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        // Lets touches outside this window go to the windows behind it. dispatchTouchEvent does
        // the same for touches inside the window but outside the web view.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        if (Build.VERSION.SDK_INT >= 28) {            //Pie 安卓9
            // Copies the host activity's cutout mode, so the dialog lays out around the notch the
            // same way the activity does.
            int flag = activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = flag;
            getWindow().setAttributes(lp);
            // The insets listener is added only for short-edges mode in portrait; in every other
            // case the content view gets no cutout from here.
            if (flag == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    public static RuntimeDirector m__m;

                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        RuntimeDirector director = m__m;
                        if (director != null && director.isRedirect(0)) {
                            return (WindowInsets) director.invocationDispatch(0, this, v, insets);
                        }
                        //适配刘海屏,全面屏
                        DisplayCutout cutout = insets.getDisplayCutout();
                        if (cutout == null) {
                            LogUtils.e("cutout==null, is not notch screen");
                        } else {
                            List<Rect> rects = cutout.getBoundingRects();

                            if (rects == null || rects.size() == 0) {
                                LogUtils.d("不支持刘海");
                            } else {
                                // adaptLiuhai gets the whole cutout, so it is called once per
                                // bounding rect with the same argument.
                                for (Rect r : rects) {
                                    if (contentView != null) {
                                        contentView.adaptLiuhai(cutout);
                                    }
                                }
                            }
                        }
                        return insets;
                    }
                });
            }
        }
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(3)) {
            return (Boolean) director.invocationDispatch(3, this, ev);
        }
        // Skipped during full-screen video. Otherwise, a touch outside the web view's bounds is
        // sent to the activity and counted as consumed. For example, a view at x 100 with width
        // 400 passes a touch at x 50 or x 520 on to the activity.
        if (contentView != null && !contentView.isFullscreenVideo() && (ev.getX() < contentView.getX() || ev.getX() > contentView.getX() + ((float) contentView.getWidth()) || ev.getY() < contentView.getY() || ev.getY() > contentView.getY() + ((float) contentView.getHeight()))) {
            activity.dispatchTouchEvent(ev);
            return true;
        }


        return super.dispatchTouchEvent(ev);
    }

    /**
     * Uses the real size, which includes the system bar areas, so the window can cover the whole
     * screen.
     */
    private Point displaySize() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(4)) {
            return (Point) director.invocationDispatch(4, this, ArrayHelper.EMPTY);
        }
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }

    /**
     * Restores a hidden or removed decor view before showing. The window is shown while it cannot
     * take focus, the immersive flags are applied, and only then is focus allowed again, so the
     * flags are already set when the window can gain focus.
     */
    public void show() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(5)) {
            director.invocationDispatch(5, this, ArrayHelper.EMPTY);
            return;
        }
        Window window = getWindow();
        resumeWindowView(window, window.getDecorView());
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        hideSystemUI();
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Keyboard changes reach onChange only between show and hide.
        if (this.provider != null) {
            this.provider.setKeyboardHeightObserver(this);
        }
    }

    /**
     * Does nothing unless hideWindowView ran before. It either adds a removed decor view back with
     * its old params or restores the width and height saved when it was shrunk.
     */
    private void resumeWindowView(Window window, View decorView) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(6)) {
            director.invocationDispatch(6, this, window, decorView);
            return;
        }
        if (decorView != null && this.isHidden) {
            ViewGroup.LayoutParams params = decorView.getLayoutParams();
            if (this.isViewRemoved) {
                window.getWindowManager().addView(decorView, params);
                this.isViewRemoved = false;
            } else {
                params.width = this.width;
                params.height = this.height;
                window.getWindowManager().updateViewLayout(decorView, params);
            }
            this.isHidden = false;
        }
    }

    /**
     * A null frame is ignored. The update is posted to the main thread, where position is set
     * before size; both act on contentView, which must already be set.
     */
    public void setFrame(final GameFrame gameFrame) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(7)) {
            director.invocationDispatch(7, this, gameFrame);
            return;
        }
        if (gameFrame != null) {
            this.mainHandler.post(new Runnable() {
                public static RuntimeDirector m__m;

                public void run() {
                    RuntimeDirector director = m__m;
                    if (director != null && director.isRedirect(0)) {
                        director.invocationDispatch(0, this, ArrayHelper.EMPTY);
                        return;
                    }
                    contentView.setFrame();
                    setPosition(gameFrame.getX(), gameFrame.getY());
                    setSize(gameFrame.getWidth(), gameFrame.getHeight());
                }
            });
        }
    }

    public void close() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(8)) {
            director.invocationDispatch(8, this, ArrayHelper.EMPTY);
            return;
        }
        Window window = getWindow();
        resumeWindowView(window, window.getDecorView());
        dismiss();
    }

    /**
     * The window is anchored at a fixed gravity with zero offsets. The frame's x and y move only
     * the web view inside the window, not the window itself.
     */
    public void setPosition(int x, int y) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(9)) {
            director.invocationDispatch(9, this, x, y);
            return;
        }
        Window window = getWindow();
        android.view.WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = 51;
        windowParams.x = 0;
        windowParams.y = 0;
        resumeWindowView(window, window.getDecorView());
        window.setAttributes(windowParams);
        this.contentView.setX((float) x);
        this.contentView.setY((float) y);
    }

    /**
     * The window is stretched to the real display size, and only the web view gets the requested
     * width and height. This is why touches outside the view are forwarded.
     */
    public void setSize(int width, int height) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(10)) {
            director.invocationDispatch(10, this, width, height);
            return;
        }
        Window window = getWindow();
        Point realSize = displaySize();
        window.setLayout(realSize.x, realSize.y);
        ViewGroup.LayoutParams layoutParams = this.contentView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        this.contentView.setLayoutParams(layoutParams);
    }

    /**
     * Goes back in the page history when it can. When there is no content view or no history, it
     * falls back to the dialog's default back handling.
     */
    public void onBackPressed() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(11)) {
            director.invocationDispatch(11, this, ArrayHelper.EMPTY);
            return;
        }
        if (backEnabled) {
            if (contentView == null || !contentView.getWebView().canGoBack()) {
                super.onBackPressed();
            } else {
                contentView.getWebView().goBack();
            }
        }
    }

    /**
     * Same logic as onBackPressed, and it also ends in super.onBackPressed when there is nothing
     * to go back to.
     */
    public void onBackInvoked() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(12)) {
            director.invocationDispatch(12, this, ArrayHelper.EMPTY);
            return;
        }
        if (backEnabled) {
            if (contentView == null || !contentView.getWebView().canGoBack()) {
                super.onBackPressed();
            } else {
                contentView.getWebView().goBack();
            }
        }

    }

    /**
     * Destroys the web view and closes the keyboard provider once the dialog stops.
     */
    public void onStop() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(13)) {
            director.invocationDispatch(13, this, ArrayHelper.EMPTY);
            return;
        }
        super.onStop();
        if (this.contentView != null) {
            this.contentView.destroy();
        }
        if (this.provider != null) {
            this.provider.close();
        }
    }

    /**
     * Hides the window and detaches this dialog from the provider, so keyboard changes stop
     * reaching onChange while hidden.
     */
    public void hide() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(14)) {
            director.invocationDispatch(14, this, ArrayHelper.EMPTY);
            return;
        }
        Window window = getWindow();
        hideWindowView(window, window.getDecorView());
        if (this.provider != null) {
            this.provider.setKeyboardHeightObserver(null);
        }
    }

    /**
     * Runs only when the dialog is not already hidden. Without a window token, the decor view is
     * shrunk to 0 by 0 after saving its size; with a token, it is removed from the window manager.
     * In both cases the dialog's hide is called afterwards.
     */
    private void hideWindowView(Window window, View decorView) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(15)) {
            director.invocationDispatch(15, this, window, decorView);
            return;
        }
        if (decorView != null && !this.isHidden) {
            if (window.getAttributes().token == null) {
                ViewGroup.LayoutParams params = decorView.getLayoutParams();
                this.width = params.width;
                this.height = params.height;
                params.width = 0;
                params.height = 0;
                window.getWindowManager().updateViewLayout(decorView, params);
            } else {
                window.getWindowManager().removeView(decorView);
                this.isViewRemoved = true;
            }
            this.isHidden = true;
            super.hide();
        }
    }

    /**
     * Passes keyboard state on to the content view's own listener. It uses contentView without a
     * null check, so the content must have been set.
     */
    public void onChange(boolean isShown, int keyboardHeight, int scrollY, int currentFocusId) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(16)) {
            director.invocationDispatch(16, this, isShown, keyboardHeight, scrollY, currentFocusId);
            return;
        }
        contentView.getKeyboardChangedListener().onChange(isShown, keyboardHeight, scrollY, currentFocusId);
    }
}
