/*
 * Loads bitmaps from an absolute file path or the app's assets and wraps them as plain, sized,
 * nine-patch or state-list drawables. All loading goes through loadBitmap, and every getter
 * returns null when it yields no bitmap. The sized variants wrap the drawable in SizedDrawable so
 * that layouts measure it at the requested size.
 */
package com.landaRen.support.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import java.io.File;
import java.io.InputStream;

/** Drawables from the SDK's image assets (or a file path); null when the image can't be read. */
public class DrawableUtils {

    /**
     * A null or empty path gives null at once.
     */
    private static Bitmap loadBitmap(Context context, String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        try {
            // An absolute path is read from disk only when the file exists; any other path,
            // including a missing absolute one, is opened as an asset.
            if (path.startsWith("/") && new File(path).exists()) {
                return BitmapFactory.decodeFile(path);
            }
            // The stream is closed after decoding; a decode that yields no bitmap returns null
            // without reaching the catch.
            try (InputStream in = context.getAssets().open(path)) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            // A missing asset or file lands here and is logged, not thrown.
            LogUtils.w("image not found: " + path);
            return null;
        }
    }

    public static Drawable getDrawable(Context context, String path) {
        Bitmap bitmap = loadBitmap(context, path);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Drawable getDrawable(Context context, String path, int size) {
        return getDrawable(context, path, size, size);
    }

    /**
     * Sets the bounds on the inner drawable and reports width and height as the wrapper's
     * intrinsic size.
     */
    public static Drawable getDrawable(Context context, String path, int width, int height) {
        Drawable drawable = getDrawable(context, path);
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
        }
        return drawable == null ? null : new SizedDrawable(drawable, width, height);
    }

    /**
     * Float sizes are truncated, so 12.7f becomes 12.
     */
    public static Drawable getDrawable(Context context, String path, int width, float height) {
        return getDrawable(context, path, width, (int) height);
    }

    public static Drawable getDrawable(Context context, String path, float width, float height) {
        return getDrawable(context, path, (int) width, (int) height);
    }

    /** A nine-patch when the image holds its chunk, else the plain image stretched. */
    public static Drawable getNineDrawable(Context context, String path) {
        Bitmap bitmap = loadBitmap(context, path);
        if (bitmap == null) {
            return null;
        }
        // Only images decoded from compiled nine-patch resources carry a chunk; any other image
        // falls through to a plain BitmapDrawable.
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            // The empty Rect gives the drawable no padding.
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** The button's nine-patch at the button's height. */
    public static Drawable getNineDrawableForMainStyleButton(Context context, String path, int height) {
        Drawable drawable = getNineDrawable(context, path);
        // The -1 keeps the image's own intrinsic width and fixes only the height.
        return drawable == null ? null : new SizedDrawable(drawable, -1, height);
    }

    public static StateListDrawable newSelector(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // Pressed is added first because a StateListDrawable uses the first matching entry, and
        // the empty state set matches every state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    /**
     * Same as newSelector.
     */
    public static StateListDrawable newClickedDrawable(Drawable normal, Drawable pressed) {
        return newSelector(normal, pressed);
    }

    public static StateListDrawable newSelectedDrawable(Drawable normal, Drawable selected) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, selected);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    /** Wraps a drawable so it reports the given intrinsic size (-1 keeps the wrapped one). */
    private static class SizedDrawable extends android.graphics.drawable.LayerDrawable {
        private final int width;
        private final int height;

        SizedDrawable(Drawable drawable, int width, int height) {
            super(new Drawable[]{drawable});
            this.width = width;
            this.height = height;
        }

        @Override
        public int getIntrinsicWidth() {
            // Any negative value, not only -1, falls back to the layer's own size.
            return width >= 0 ? width : super.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return height >= 0 ? height : super.getIntrinsicHeight();
        }
    }
}
