package com.landaRen.support.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

/** Notch (display cutout) handling. */
public class LiuHaiScreenUtils {
    /**
     * Returns whether the activity's screen has a cutout; with useCutout the window is laid out
     * into the cutout area.
     */
    public static boolean deal(Activity activity, boolean useCutout) {
        if (activity == null || Build.VERSION.SDK_INT < 28) {
            return false;
        }
        if (useCutout) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
        View decor = activity.getWindow().getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
