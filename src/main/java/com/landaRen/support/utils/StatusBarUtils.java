/*
 * Makes the window's status bar transparent and lays the content out under it.
 */
package com.landaRen.support.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Makes the status bar transparent with the content drawn under it. */
public class StatusBarUtils {
    public static void setTransparent(Activity activity) {
        setTransparent(activity.getWindow());
    }

    public static void setTransparent(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Needed for setStatusBarColor to take effect; the translucent flag is cleared first so
        // that the color replaces the system tint.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Content is laid out under the status bar, and the layout stays stable when the bars
        // change.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
