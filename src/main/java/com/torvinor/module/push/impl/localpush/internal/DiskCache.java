/*
 * Stores the scheduled ids as one string in a private preferences file, and a read gives an empty
 * string when nothing was saved.
 */
package com.torvinor.module.push.impl.localpush.internal;

import android.content.Context;

/**
 * Keeps the ids of scheduled local notifications ("5|7|") in the app's preferences.
 */
public class DiskCache {

    private static final String NAME = "combo_local_push";
    private static final String KEY = "ids";

    public static String getInner(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(KEY, "");
    }

    public static void saveInner(Context context, String ids) {
        // commit writes synchronously, so the ids are stored when the call returns, and clear
        // removes the key so the next read is empty.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(KEY, ids).commit();
    }

    public static void clear(Context context) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().remove(KEY).commit();
    }
}
