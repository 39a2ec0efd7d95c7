/*
 * Static text helpers: one rewraps a TextView's text by inserting newlines where lines outgrow the
 * view's width, and the others test, convert or filter plain strings. Every method first checks
 * the shared static m__m; when it is set and reports a redirect for that method's own index, 0
 * through 7, the arguments go to invocationDispatch and its result replaces the body below.
 * Nothing else is shared, so call order does not matter.
 */
package com.landaRen.support.utils;

import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    public static RuntimeDirector m__m;

    /**
     * Needs a laid-out view: before layout getWidth is 0, so every non-empty line breaks after
     * each character.
     */
    public static String autoSplitText(final TextView tv) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return (String) runtimeDirector.invocationDispatch(0, null, new Object[]{tv});
        }
        final String rawText = tv.getText().toString(); //原始文本
        final Paint tvPaint = tv.getPaint(); //paint，包含字体等信息
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(); //控件可用宽度

        //将原始文本按行拆分
        String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
        final StringBuilder sbNewText = new StringBuilder();
        for (final String rawTextLine : rawTextLines) {
            if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                //如果整行宽度在控件可用宽度之内，就不处理了
                sbNewText.append(rawTextLine);
            } else {
                final float tvNumerictextWidth = 30;
                //如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                float lineWidth = 0;
                for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                    char c = rawTextLine.charAt(cnt);

                    lineWidth += tvPaint.measureText(
                                    String.valueOf(c));
                    // A character is always accepted first in the output or right after a newline,
                    // so each line gets at least one and the loop ends even for a glyph wider than
                    // the view. Example: width 200 and glyphs 40 wide; the fifth glyph gives 200 +
                    // 30 > 200, so four fit per line.
                    if (lineWidth + tvNumerictextWidth <= tvWidth || sbNewText.length() == 0
                            || sbNewText.charAt(sbNewText.length() - 1) == '\n') {
                        sbNewText.toString().endsWith("\n");
                        sbNewText.append(c);
                    } else {
                        sbNewText.append("\n"); // 换行
                        lineWidth = 0; // 行宽清空
                        // The same character is processed again on the new line, where the newline
                        // just added guarantees it is appended.
                        --cnt; // 行宽置零多算一次，所以少算一次，用-1
                    }
                }
            }
            sbNewText.append("\n"); //换行符
        }
        //移除末尾多余的换行符
        if (!rawText.endsWith("\n")) {
            sbNewText.deleteCharAt(sbNewText.length() - 1);
        }

        return sbNewText.toString();
    }

    /**
     * True exactly when the character is in the listed ASCII or full-width punctuation class; the
     * pattern is recompiled on each call.
     */
    private static boolean isPat(char a) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            return (boolean) runtimeDirector.invocationDispatch(1, null, new Object[]{Character.valueOf(a)});
        }

        String regEx = "[`~!@#$^&*()=|{}':;',\\[\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“'。，、？]$";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(String.valueOf(a));
        return m.find();
    }

    public static boolean isNumeric(String str) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            return (boolean) runtimeDirector.invocationDispatch(2, null, new Object[]{str});
        }

        // Empty input returns true and null throws; Character.isDigit also accepts non-ASCII
        // digits, and each char is printed to standard output.
        for (int i = 0; i < str.length(); i++) {
            System.out.println(str.charAt(i));
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    //全角转半角
    public static String ToDBC(String input) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            return (String) runtimeDirector.invocationDispatch(3, null, new Object[]{input});
        }

        // Edits a char copy: 12288 becomes 32, and 65281 to 65374 shift down by 65248 onto 33 to
        // 126, e.g. 65281 becomes 33.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * 将【】！：替换为半角字符，并过滤『』
     *
     * @param str 原始字符串
     * @return 过滤特殊字符后的字符串
     */
    public static String stringFilter(String str) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            return (String) runtimeDirector.invocationDispatch(4, null, new Object[]{str});
        }
        // Trim runs after the removal, so whitespace exposed by dropping the marks is also cut.
        str = str.replaceAll("【", "[").replaceAll("】", "]")
                .replaceAll("！", "!").replaceAll("：", ":");
        String regEx = "[『』]"; // 清除掉特殊字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    public static boolean isEmpty(String... strings) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            return (boolean) runtimeDirector.invocationDispatch(5, null, new Object[]{(Object[]) strings});
        }
        // A null array or any null or empty element gives true; a call with no arguments gives
        // false.
        if (strings == null) {
            return true;
        } else {
            for (String str : strings) {
                if (android.text.TextUtils.isEmpty(str)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String unicode2String(String str) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            return (String) runtimeDirector.invocationDispatch(6, null, new Object[]{str});
        }

        // Null or empty gives ""; otherwise the text makes a UTF-8 round trip, and it is returned
        // unchanged if the charset is rejected.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            byte[] bytes = str.getBytes("UTF-8");
            str = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
        return str;
    }

    public static long str2Hex(String str) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            return ((Long) runtimeDirector.invocationDispatch(7, null, new Object[]{str})).longValue();
        }
        if (TextUtils.isEmpty(str)) {
            return 0L;
        }
        // Removes every "0x", not only a leading one, then parses base 16, e.g. "0x1F" gives 31;
        // "0X", non-hex text or overflow throw NumberFormatException.
        return Long.parseLong(str.replace("0x", ""), 16);
    }
}
