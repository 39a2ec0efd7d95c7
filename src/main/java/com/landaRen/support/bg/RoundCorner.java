package com.landaRen.support.bg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.landaRen.support.utils.ScreenUtils;

/** A filled rectangle with rounded corners and an optional border. */
public class RoundCorner extends GradientDrawable {

    public RoundCorner(Context context, int color, int radius, int strokeWidth, int strokeColor) {
        setColor(color);
        setCornerRadius(radius);
        if (strokeWidth > 0) {
            setStroke(strokeWidth, strokeColor);
        }
    }

    /** White, with the given corner radius and border. */
    public RoundCorner(int radius, int strokeWidth, int strokeColor) {
        this(null, Color.WHITE, radius, strokeWidth, strokeColor);
    }

    public RoundCorner(int color, int radius) {
        this(null, color, radius, 0, 0);
    }

    /** The given colour with the SDK's usual 4 design-px corners. */
    public RoundCorner(Context context, int color) {
        this(context, color, ScreenUtils.getDesignPx(context, 4f), 0, 0);
    }
}
