package com.torvinor.support.basewebview.common.utils;

import android.content.Context;

/** Design pixels of the web view pages, scaled like the rest of the SDK's UI. */
public class ScreenUtils {
    public static int getPx(Context context, int designPx) {
        return com.landaRen.support.utils.ScreenUtils.getDesignPx(context, designPx);
    }

    public static boolean isLandscape(Context context) {
        return com.landaRen.support.utils.ScreenUtils.isLandscape(context);
    }

    public static boolean isPortrait(Context context) {
        return com.landaRen.support.utils.ScreenUtils.isPortrait(context);
    }
}
