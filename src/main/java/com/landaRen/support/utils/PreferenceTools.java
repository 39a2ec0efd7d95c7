/*
 * Reads and writes private SharedPreferences through the application context. Only the string
 * methods take a file name; the boolean, long, contains and remove methods always use
 * DEFAULT_NAME.
 */
package com.landaRen.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** SharedPreferences access; calls without a file name use the SDK's default file. */
public class PreferenceTools {
    private static final String DEFAULT_NAME = "combo_sdk_preferences";

    private static SharedPreferences sp(Context context, String name) {
        // The application context is used whatever context the caller passes in.
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, DEFAULT_NAME, key);
    }

    public static String getString(Context context, String name, String key) {
        // A missing key gives an empty string, not null.
        return sp(context, name).getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        saveString(context, DEFAULT_NAME, key, value);
    }

    public static void saveString(Context context, String name, String key, String value) {
        // apply updates memory at once and writes the file in the background.
        sp(context, name).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key gives false.
        return sp(context, DEFAULT_NAME).getBoolean(key, false);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        sp(context, DEFAULT_NAME).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        // A missing key gives 0; contaisKey tells a stored 0 apart from no value.
        return sp(context, DEFAULT_NAME).getLong(key, 0L);
    }

    public static void saveLong(Context context, String key, long value) {
        sp(context, DEFAULT_NAME).edit().putLong(key, value).apply();
    }

    public static boolean contaisKey(Context context, String key) {
        return sp(context, DEFAULT_NAME).contains(key);
    }

    public static void remove(Context context, String key) {
        // Removes the key from the default file only.
        sp(context, DEFAULT_NAME).edit().remove(key).apply();
    }
}
