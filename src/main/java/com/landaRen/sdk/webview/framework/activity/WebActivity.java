/*
 * Shows an already-built content web view, looked up by the name passed in the launching intent,
 * inside a full-screen immersive activity. onCreate finds the holder, binds its view to this
 * activity, and applies title, system-bar, cutout and orientation settings. It can also forward
 * global layout events to a listener carried in a binder extra, and it starts a keyboard height
 * provider once the view is queued for layout. The provider reports to this activity only between
 * onResume and onPause, and onChange passes each report to the web view's own keyboard listener.
 * Back presses step through web history first and do nothing at all while backEnabled is false.
 */
package com.landaRen.sdk.webview.framework.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.torvinor.support.base.BaseLifeCyleActivity;
import com.torvinor.support.basewebview.ObjectWrapperForBinder;
import com.landaRen.sdk.webview.MiHoYoWebview;
import com.landaRen.sdk.webview.common.system.software.keyboard.KeyboardHeightProvider;
import com.landaRen.sdk.webview.common.system.software.keyboard.OnKeyboardChangedListener;
import com.landaRen.sdk.webview.common.utils.LogUtils;
import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.entity.GameFrame;
import com.landaRen.sdk.webview.framework.ContentWebViewHolder;
import com.landaRen.support.utils.StatusBarUtils;

import java.util.List;

public class WebActivity extends BaseLifeCyleActivity implements OnKeyboardChangedListener {
    /**
     * Set in onCreate from the registry holder; it stays null when onCreate finishes early, which
     * is why onDestroy and both back handlers check it.
     */
    public ContentWebView contentWebView;
    /**
     * Bound to the main looper, so setFrame can be called from any thread and still change the
     * view on the UI thread.
     */
    public Handler mainHandler;
    public String name;
    /**
     * When false, both back handlers return at once, so neither the web history nor the activity
     * responds to back.
     */
    public boolean backEnabled = true;
    /**
     * Created at the end of onCreate, so it is null if onCreate finished early; onPause, onResume
     * and onDestroy check for that.
     */
    public KeyboardHeightProvider provider;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mainHandler = new Handler(getMainLooper());
        
        Intent intent = getIntent();
        
        // Without the name there is no view to show, so the activity ends before any window setup
        // and every view-related field stays null.
        if (intent == null || !intent.hasExtra("webview_name")) {
            finish();
            return;
        }
        
        name = intent.getStringExtra("webview_name");
        ContentWebViewHolder holder = MiHoYoWebview.get(name);
        
        // An unregistered name also ends the activity the same way.
        if (holder == null) {
            finish();
            return;
        }
        
        contentWebView = holder.getContentWebView();
        contentWebView.setActivity(this);
        
        // requestWindowFeature must come before setContentView, because Android throws if a
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = this.getWindow();
        StatusBarUtils.setTransparent(this);
        // These immersive flags are set again in onWindowFocusChanged, because the system can
        // clear them.
        hideSystemUI(); // 全屏显示
        
        setContentView(contentWebView);
        
        // 适配刘海全屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            win.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            
            WindowManager.LayoutParams lp = win.getAttributes();
            // SHORT_EDGES lets content extend into the cutout on short screen edges; prepareWindow
            // later reads this value back to decide whether to watch insets.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            win.setAttributes(lp);
        }
        
        
        // The landscape and portrait constants map to their sensor-driven variants, and any other
        // value leaves orientation unchanged. The window is made transparent and non-modal only
        // when this extra is present.
        if (intent.hasExtra("oritentation")) {
            String oritentation = intent.getStringExtra("oritentation");
            if (TextUtils.equals(com.landaRen.sdk.webview.constants.Window.WinDirection.LANDSCAPE.get(), oritentation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (TextUtils.equals(com.landaRen.sdk.webview.constants.Window.WinDirection.PORTRAIT.get(), oritentation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            prepareWindow(oritentation);
        }
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The listener arrives wrapped in a binder; a missing key or a binder of any other
            // type is silently skipped.
            IBinder globalBinder = extras.getBinder("global_listener");
            
            if (globalBinder instanceof ObjectWrapperForBinder) {
                Object globalListener = ((ObjectWrapperForBinder) globalBinder).getData();
                if (globalListener instanceof ViewTreeObserver.OnGlobalLayoutListener) {
                    // Forward layout changes to the listener handed over through the intent
                    win.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            ((ViewTreeObserver.OnGlobalLayoutListener) globalListener).onGlobalLayout();
                        }
                    });
                }
            }
        }
        
        provider = new KeyboardHeightProvider(this);
        // Posting through the view's queue delays start until after onCreate returns and the
        // content view has been attached.
        contentWebView.post(new Runnable() {
            @Override
            public void run() {
                provider.start();
            }
        });
    }
    
    @Override
    public void onDestroy() {
        // Both cleanups are null-checked because onCreate may have called finish before setting
        // either field.
        super.onDestroy();
        if (contentWebView != null) {
            contentWebView.destroy();
        }
    
        if (provider != null) {
            provider.close();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
    
        if (provider != null) {
            // Clearing the observer stops keyboard reports from reaching onChange while paused;
            // onResume registers it again. Because onResume follows onCreate, the first
            // registration happens there.
            this.provider.setKeyboardHeightObserver(null);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
    
        if (provider != null) {
            this.provider.setKeyboardHeightObserver(this);
        }
        
    }
    
    /**
     * This flag is read by both onBackPressed and onBackInvoked.
     */
    public void setBackEnabled(boolean isEnabled) {
        this.backEnabled = isEnabled;
    }
    
    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        // Sticky immersive mode: the bars hide again after the user swipes them in.
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
    
    /**
     * hide and close both just call finish.
     */
    public void hide() {
        finish();
    }
    
    /**
     * A null frame is checked inside the posted task and ignored. For example, a frame with x=100,
     * y=50, width=800 and height=600 moves the view to (100, 50) and sizes it 800 by 600.
     */
    public void setFrame(final GameFrame gameFrame) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gameFrame == null) {
                    return;
                }
                
                WebActivity.this.contentWebView.setX(gameFrame.getX());
                WebActivity.this.contentWebView.setY(gameFrame.getY());
                
                // The existing params object is edited in place, and setLayoutParams applies the
                // new size by requesting a new layout.
                ViewGroup.LayoutParams layoutParams = WebActivity.this.contentWebView.getLayoutParams();
                layoutParams.width = gameFrame.getWidth();
                layoutParams.height = gameFrame.getHeight();
                
                WebActivity.this.contentWebView.setLayoutParams(layoutParams);
            }
        });
    }
    
    public void close() {
        finish();
    }
    
    
    @Override
    public void onBackPressed() {
        if (!backEnabled) {
            return;
        }
        // If the web view has pages behind the current one, back goes one page back and the
        // activity stays open; on the first page the default handling runs.
        if (contentWebView != null && contentWebView.getWebView().canGoBack()) {
            contentWebView.getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }
    
    /**
     * Same flow as onBackPressed, including the fall-back to the default back handling when there
     * is no history.
     */
    @Override
    public void onBackInvoked() {
        if (!backEnabled) {
            return;
        }
        if (contentWebView != null && contentWebView.getWebView().canGoBack()) {
            contentWebView.getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideSystemUI();
    }
    
    private void prepareWindow(String oritentation) {
        LogUtils.d("Preparing window layout for web view dialog.");
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With a transparent background and FLAG_NOT_TOUCH_MODAL, touches outside the window's
        // bounds go to the windows behind it.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // The window is not resized when the soft keyboard comes up.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // 适配刘海全屏
            
            // On Android P and later, onCreate has already set SHORT_EDGES, so in practice the
            // check below depends on the orientation being portrait.
            int layoutInDisplayCutoutMode = getWindow().getAttributes().layoutInDisplayCutoutMode;
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
            getWindow().setAttributes(lp);
            
            if (layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    && TextUtils.equals(com.landaRen.sdk.webview.constants.Window.WinDirection.PORTRAIT.get(), oritentation)) {
                // Runs on each insets dispatch to the decor view, and returns the insets
                // unchanged.
                getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                        DisplayCutout cutout = insets.getDisplayCutout();
                        if (cutout == null) {
                            LogUtils.e("cutout==null, is not notch screen");
                        } else {
                            List<android.graphics.Rect> rects = cutout.getBoundingRects();
                            if (rects == null || rects.size() == 0) {
                                LogUtils.d("不支持刘海");
                            } else {
                                // adaptLiuhai receives the whole cutout once per bounding rect, so
                                // two rects mean two calls with the same argument.
                                for (Rect rect : rects) {
                                    if (WebActivity.this.contentWebView != null) {
                                        WebActivity.this.contentWebView.adaptLiuhai(cutout);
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
    
    @Override
    public void onChange(boolean keyboardOpen, int keyboardHeight, int screenWidth, int screenHeight) {
        // Called only while this activity is the provider's observer, and forwards every value
        // unchanged.
        contentWebView.getKeyboardChangedListener().onChange(keyboardOpen, keyboardHeight, screenWidth, screenHeight);
    }
}
