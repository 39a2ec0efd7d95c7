/*
 * Static helpers for platform requests: building request headers with a platform marker, looking
 * up localized strings, enriching and sending trace reports, and masking an open ID for display.
 * kibanaReport runs its map through getKibanaData, which adds module, user and channel fields in
 * place, before handing it to the report instance. Each method first hands the call to
 * m__m.invocationDispatch when m__m is set and isRedirect is true for that method's index, 0
 * through 4.
 */
package com.torvinor.module.platform.utils;

import android.text.TextUtils;

import com.torvinor.module.platform.data.SDKData;
import com.torvinor.module.platform.data.UserData;
import com.torvinor.support.base.H;
import com.landaren.combo.info.SDKInfo;
import com.landaren.combo.language.MultiLangManager;
import com.landaren.combo.trace.KibanaDataReport;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.HashMap;
import java.util.Map;

public class PlatformTools {

    public static RuntimeDirector m__m;

    /**
     * Regex for exactly four hexadecimal digits in either case; singlePattern below matches one
     * such digit.
     */
    public static final String pattern = "[0-9a-fA-F][0-9a-fA-F][0-9a-fA-F][0-9a-fA-F]";
    public static final String singlePattern = "[0-9a-fA-F]";

    public final static String PLATFORM_HEADER_KEY = "platform";
    public final static String PLATFORM_HEADER_VALUE = "true";

    public static Map<String, String> getPlatformHeader() {
        if (m__m != null && m__m.isRedirect(0)) {
            return (Map<String, String>) m__m.invocationDispatch(0, null, ArrayHelper.EMPTY);

        } else {
            // A new map holding platform=true is passed to H.INSTANCE.getHeader, and whatever that
            // call returns is the result.
            Map<String, String> customHeader = new HashMap<>();
            customHeader.put(PLATFORM_HEADER_KEY, PLATFORM_HEADER_VALUE);
            return H.INSTANCE.getHeader(customHeader);
        }
    }

    public static String getString(String key) {
        if (m__m != null && m__m.isRedirect(1)) {
            return (String) m__m.invocationDispatch(1, null, key);

        } else {
            // Null or empty keys return an empty string without consulting MultiLangManager.
            if (TextUtils.isEmpty(key)) {
                return "";
            }
            return MultiLangManager.INSTANCE.getString(key);
        }
    }

    public static Map<String, Object> getKibanaData(Map<String, Object> params) {
        if (m__m != null && m__m.isRedirect(2)) {
            return (Map<String, Object>) m__m.invocationDispatch(2, null, params);

        } else {
            // Writes into the caller's map and returns that same map; module is always set, and
            // the user and channel fields are added only when user data exists.
            SDKData mInstance = SDKData.Companion.getInstance();
            UserData userData = mInstance.getUserData();
            params.put("module", "combo_login");
            if (userData != null) {
                if (!TextUtils.isEmpty(userData.getOpenId())) {
                    params.put("open_id", userData.getOpenId());
                }
                // heart_beat and the channel fields are added even when the open ID is empty and
                // open_id was skipped.
                params.put("heart_beat", userData.getHeartBeat());
                params.put("channel_id", SDKInfo.INSTANCE.getChannelId());
                params.put("channel_version", SDKInfo.INSTANCE.getChannelVersion());
                params.put("game_biz", SDKInfo.INSTANCE.gameBiz());
            }
            return params;
        }
    }

    public static void kibanaReport(Map<String, Object> params) {
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, null, params);

        } else {
            // params must be non-null and mutable, because getKibanaData puts into it before the
            // report is sent.
            KibanaDataReport.Companion.getInstance().report(getKibanaData(params));
        }
    }

    public static String getAsteriskName(String openId, boolean shortForm) {
        if (m__m != null && m__m.isRedirect(4)) {
            return (String) m__m.invocationDispatch(4, null, openId, shortForm);

        } else {
            if (TextUtils.isEmpty(openId)) {
                return "";
            }
            // Short form keeps the first six characters plus an ellipsis, so abcdefgh becomes
            // abcdef...; six characters or fewer are returned unchanged.
            if (shortForm) {
                if (openId.length() <= 6) {
                    return openId;
                }
                return openId.substring(0, 6) + "...";
            } else {
                // Long form keeps the first and last character and masks the middle, so abcd
                // becomes a**d; two characters or fewer are returned unmasked.
                if (openId.length() <= 2) {
                    return openId;
                }
                String head = openId.substring(0, 1);
                String tail = openId.substring(openId.length() - 1);
                String asteriskName = openId.substring(1, openId.length() - 1);
                StringBuilder builder = new StringBuilder();
                if (asteriskName.length() <= 4) {
                    for (int i = 0; i < asteriskName.length(); i++) {
                        builder.append("*");
                    }
                } else {
                    // Any middle longer than four characters becomes exactly four asterisks, so
                    // abcdefghij becomes a****j and every ID of six or more characters masks to
                    // six characters.
                    builder.append("****");
                }
                return head + builder.toString() + tail;
            }
        }
    }
}
