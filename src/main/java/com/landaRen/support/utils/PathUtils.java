package com.landaRen.support.utils;

import android.content.Context;

import java.io.File;

/** Folders of the SDK's data files. */
public class PathUtils {
    /** The app's private files folder, ending with a separator. */
    public static String getDataFilePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }
}
