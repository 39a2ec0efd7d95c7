/*
 * Reads screen size and orientation, and scales sizes drawn for a 1334x750 design to the current
 * display. scale picks one factor from the long and short sides whatever the orientation, and
 * getDesignPx, getRealPx and the layout getters all apply it.
 */
package com.landaRen.support.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/** Screen sizes, and design pixels (a 1334x750 design) scaled to this screen. */
public class ScreenUtils {
    /**
     * Long and short sides of the design, matched against the screen's long and short sides.
     */
    private static final float DESIGN_LONG = 1334f;
    private static final float DESIGN_SHORT = 750f;
    /** Width and height of the SDK's dialog layout, in design pixels. */
    private static final int LAYOUT_WIDTH = 600;
    private static final int LAYOUT_HEIGHT = 520;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private static float scale(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        // The smaller ratio keeps design content inside both sides: on 2400x1080, 2400/1334 is
        // about 1.80 and 1080/750 is 1.44, so the factor is 1.44.
        return Math.min(longSide / DESIGN_LONG, shortSide / DESIGN_SHORT);
    }

    public static int getDesignPx(Context context, float designPx) {
        // Rounded to the nearest pixel, so 100 design pixels on a 2400x1080 screen give 144.
        return Math.round(designPx * scale(context));
    }

    public static int getDesignPx(Context context, int designPx) {
        return getDesignPx(context, (float) designPx);
    }

    /**
     * Gives the same result as getDesignPx.
     */
    public static int getRealPx(Context context, int designPx) {
        return getDesignPx(context, (float) designPx);
    }

    public static int getLayoutWidth(Context context) {
        // 600 design pixels, which become 864 on a 2400x1080 screen.
        return getDesignPx(context, LAYOUT_WIDTH);
    }

    public static int getLayoutHeight(Context context) {
        return getDesignPx(context, LAYOUT_HEIGHT);
    }

    public static float px2dip(Context context, float px) {
        // Divides by density, so 300 px at density 3 gives 100 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float px2sp(Context context, float px) {
        // scaledDensity also includes the user's font scale.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the system defines no status_bar_height dimension.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
