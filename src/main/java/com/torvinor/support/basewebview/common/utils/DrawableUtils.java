/*
 * Forwards plain, sized and nine-patch drawable loading and the two-state button to the support
 * library's DrawableUtils. The three-state button drawable is built here.
 */
package com.torvinor.support.basewebview.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Images of the web view pages (assets under sdk/webview); null when missing. */
public class DrawableUtils {
    public static Drawable getDrawable(Context context, String path) {
        return com.landaRen.support.utils.DrawableUtils.getDrawable(context, path);
    }

    public static Drawable getDrawable(Context context, String path, int width, int height) {
        return com.landaRen.support.utils.DrawableUtils.getDrawable(context, path, width, height);
    }

    public static Drawable getNineDrawableForWebViewBG(Context context, String path) {
        return com.landaRen.support.utils.DrawableUtils.getNineDrawable(context, path);
    }

    public static Drawable newClickedDrawable(Drawable normal, Drawable pressed) {
        return com.landaRen.support.utils.DrawableUtils.newClickedDrawable(normal, pressed);
    }

    /** Pressed, disabled and normal states. */
    public static Drawable newClickedDrawable(Drawable normal, Drawable pressed, Drawable disabled) {
        // A StateListDrawable shows the first entry whose states match, so the order matters.
        // Disabled comes first, so a disabled view looks disabled even while pressed. The empty
        // set comes last and catches every other state.
        android.graphics.drawable.StateListDrawable drawable = new android.graphics.drawable.StateListDrawable();
        drawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }
}
