package com.landaRen.support.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

/** Runtime permission checks and requests. */
public class PermissionUtils {
    public static boolean checkPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** True when granted; otherwise asks for it with the request code and returns false. */
    public static boolean checkPermission(Activity activity, int requestCode, String permission) {
        if (checkPermission(activity, permission)) {
            return true;
        }
        activity.requestPermissions(new String[]{permission}, requestCode);
        return false;
    }

    /** Whether the system would still show the permission prompt. */
    public static boolean checkShow(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
