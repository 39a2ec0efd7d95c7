package com.landaRen.support.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/** The host app's own details. */
public class ApplicationUtils {
    /** The app's label, or null when it has none. */
    public static String getApplicationName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label == null || label.length() == 0 ? null : label.toString();
    }
}
