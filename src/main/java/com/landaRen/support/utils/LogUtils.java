/*
 * Static wrappers over android.util.Log that all write under one shared tag.
 */
package com.landaRen.support.utils;

import android.util.Log;

/** Logcat output of the support layer under one tag, which init may change. */
public class LogUtils {
    /**
     * Used until init is given a non-empty tag.
     */
    private static String tag = "combo";

    public static void init(String newTag) {
        // A null or empty tag keeps the current one.
        if (newTag != null && !newTag.isEmpty()) {
            tag = newTag;
        }
    }

    public static void v(Object msg) {
        // String.valueOf turns a null message into the text null.
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void i(Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public static void w(Object msg) {
        // A Throwable is logged with its stack trace rather than as plain text.
        if (msg instanceof Throwable) {
            Log.w(tag, (Throwable) msg);
        } else {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void w(String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
