/*
 * Static Android helpers for the soft keyboard, signing request parameters, fonts, and small
 * checks on strings, assets, screen and locale. The signing methods sort map keys, join the
 * entries into one string and hand it with the secret to HMACUtils.sha256HMAC. Fonts depend on the
 * shared readyFonts set: createTypeface builds a typeface from an absolute path only when the path
 * ends with one of its names, so the set must be filled first, and applyFont then pushes a
 * typeface through a view tree. Every method first offers the call to m__m under its own index.
 */
package com.landaRen.support.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {
    public static RuntimeDirector m__m;
    /**
     * Font file names matched as suffixes of absolute paths in createTypeface; having "zh-cn.ttf"
     * in the set enables the fallback there.
     */
    public static HashSet<String> readyFonts = new HashSet<>();

    public static void hideKeyboard(Activity act) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, null, new Object[]{act});
            return;
        }
        // If the input method service is unavailable, nothing happens; otherwise input is hidden
        // for the window that holds the activity's decor view.
        InputMethodManager inputMethodManager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(act.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity act) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, null, new Object[]{act});
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(act.getWindow().getDecorView(), InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * 根据正则表达式过滤特殊字符
     * @param str
     * @param regEx
     * @return
     */
    public static String stringFilter(String str, String regEx) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            return (String) runtimeDirector.invocationDispatch(3, null,
                    new Object[]{str, regEx});
        }
        // Compiles regEx on every call, deletes each match and trims, e.g. "abc#" with "[#]" gives
        // "abc"; an invalid pattern throws PatternSyntaxException.
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    public static boolean isPhone(String phone) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            return (boolean) runtimeDirector.invocationDispatch(4, null, new Object[]{phone});
        }
        // True only for exactly eleven ASCII digits; the anchors reject longer text such as a
        // 12-digit string, and the case flag has no effect on digits.
        boolean result = phone != null && !phone.equals("") &&
                Pattern.compile("^[0-9]{11}+$", Pattern.CASE_INSENSITIVE)
                        .matcher(phone).find();
        return result;
    }

    public static String sign(Map<String, Object> params, String secretKey) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            return (String) runtimeDirector.invocationDispatch(5, null, new Object[]{params, secretKey});
        }
        // Only values are concatenated, in ascending key order and without separators, e.g. {b=2,
        // a=1} signs "12"; a null value adds "null".
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : keys) {
            stringBuilder.append(params.get(key));
        }
        return HMACUtils.sha256HMAC(stringBuilder.toString(), secretKey);
    }

    public static String signNew(Map<String, Object> params, String secretKey) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            return (String) runtimeDirector.invocationDispatch(6, null, new Object[]{params, secretKey});
        }
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : keys) {
            // Builds "a=1&b=2" for {b=2, a=1}; the substring drops the last "&", so params needs
            // at least one entry, since an empty map gives end index -1 and throws.
            stringBuilder.append(key).append("=").append(params.get(key)).append("&");
        }
        String s = stringBuilder.substring(0, stringBuilder.length() - 1);
        return HMACUtils.sha256HMAC(s, secretKey);
    }

    public static String signNewString(Map<String, String> params, String secretKey) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            return (String) runtimeDirector.invocationDispatch(7, null, new Object[]{params, secretKey});
        }
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : keys) {
            // Same string as signNew, for maps with String values.
            stringBuilder.append(key).append("=").append(params.get(key)).append("&");
        }
        String s = stringBuilder.substring(0, stringBuilder.length() - 1);
        return HMACUtils.sha256HMAC(s, secretKey);
    }

    public static boolean canSetOrientation(Context ctx) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            return (boolean) runtimeDirector.invocationDispatch(8, null, new Object[]{ctx});
        }
        // Returns false only on Android 8.0 (API 26) when the app targets API 27 or higher. In that
        // case a translucent activity requesting a fixed orientation throws IllegalStateException.
        return !(Build.VERSION.SDK_INT == Build.VERSION_CODES.O &&
                ctx.getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.O);
    }

    public static void applyFont(View view, String path, Typeface typeface) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
            runtimeDirector.invocationDispatch(9, null, new Object[]{view, path, typeface});
            return;
        }
        // Passes no exclusion list, so every TextView in the tree gets the typeface.
        applyFont(view, path, typeface, null);
    }

    public static void applyFont(View view, String path, Typeface typeface, List<Integer> idsList) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
            runtimeDirector.invocationDispatch(10, null, new Object[]{view, path, typeface, idsList});
            return;
        }
        // Depth-first walk: a child whose id is in idsList is skipped with its whole subtree, a
        // TextView or subclass gets the typeface, and other views are left alone. path is used
        // only in the log message when something throws.
        try {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View child = viewGroup.getChildAt(i);
                    if (idsList != null && idsList.contains(child.getId())) {
                        continue;
                    }
                    applyFont(child, path, typeface, idsList);
                }
            } else if (view instanceof TextView) {
                // Reached only when the root itself is an excluded TextView, since the parent loop
                // already filters excluded children.
                if (idsList != null && idsList.contains(view.getId())) {
                    return;
                }
                ((TextView) view).setTypeface(typeface);
            }
        } catch (Exception e) {
            LogUtils.e(String.format("Error occured when trying to apply %s font for %s view", path, view), e);
        }
    }

    public static Typeface createTypeface(Context context, String fileName) throws Exception {

        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
            return (Typeface) runtimeDirector.invocationDispatch(11, null, new Object[]{context, fileName});
        }
        // Absolute paths go to the file system and give null on failure; other names are asset
        // paths and throw when missing, so callers must handle both outcomes.
        if (fileName.startsWith("/")) {
            //1. 检测sdcard中是否存在传入的字体
            File file = new File(fileName);
            if (file.exists()) {
                for (String item : readyFonts) {

                    // An existing file is loaded only if its path ends with a readyFonts name,
                    // e.g. "/x/en.ttf" needs "en.ttf"; with no match or an empty set the result is
                    // null.
                    if (fileName.endsWith(item)) {
                        return Typeface.createFromFile(fileName);
                    }
                }
                return null;
            } else {
                //2. 去读取sdcard中的zh-cn备用.
                if (!fileName.endsWith("zh-cn.ttf") && readyFonts.contains("zh-cn.ttf")) {
                    String path = PathConfigKt.getFontEntirePath(context, "zh-cn");
                    if (new File(path).exists()) {
                        return Typeface.createFromFile(path);
                    }
                }
                return null;
            }
        } else {
            if (isAssetsExits(context, fileName)) {
                return Typeface.createFromAsset(context.getAssets(), fileName);
            } else {
                throw new Exception("do not find path :" + fileName);
            }
        }
    }

    public static String readByIs(InputStream is) throws IOException {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(12)) {
            return (String) runtimeDirector.invocationDispatch(12, null, new Object[]{is});
        }
        if (is == null) return "";
        // Lines are joined without their terminators, e.g. "a\nb" becomes "ab", and bytes use the
        // default charset; closing the reader also closes is.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        return sb.toString();
    }

    public static boolean isAssetsExits(Context context, String assertName) {

        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(13)) {
            return (boolean) runtimeDirector.invocationDispatch(13, null, new Object[]{context, assertName});
        }
        try {
            // Existence is tested by opening the asset and closing it at once; any IOException is
            // logged and means absent.
            InputStream is = context.getAssets().open(assertName);
            is.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int getSoftBoardHeight(Activity context) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(14)) {
            return (int) runtimeDirector.invocationDispatch(14, null, new Object[]{context});
        }
        Rect rect = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int visiableHeight = rect.height();
        int softBoardHeight;
        // The gap between screen height and the visible frame counts only above 200, e.g. 2340 -
        // 1500 = 840 is returned while 2340 - 2250 = 90 gives 0.
        if ((ScreenUtils.getScreenHeight(context) - visiableHeight) > 200) {
            softBoardHeight = ScreenUtils.getScreenHeight(context) - visiableHeight;
        } else {
            softBoardHeight = 0;
        }
        return softBoardHeight;
    }

    public static String getCountry(Context context) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(15)) {
            return (String) runtimeDirector.invocationDispatch(15, null, new Object[]{context});
        }
        // Country code of the configuration's primary locale, which is an empty string when the
        // locale sets no country.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static boolean isNotNull(Object obj) {
        RuntimeDirector runtimeDirector = m__m;
        // Index 0 is used only here, so each method in this class keeps a distinct redirect index.
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return (boolean) runtimeDirector.invocationDispatch(0, null, new Object[]{obj});
        }
        return !(obj == null);
    }

}
