package com.dalvivex.sdk.platform.common.utils;

import com.landaRen.support.utils.Tools;
import com.landaren.combo.language.MultiLangManager;

/** The platform's helpers: localized strings and request signing (see Tools). */
public class OSTools extends Tools {

    /** The localized text of a key; a key without text gives the key itself. */
    public static String getString(String key) {
        return MultiLangManager.INSTANCE.getString(key);
    }

    public static int string2IntSafely(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
