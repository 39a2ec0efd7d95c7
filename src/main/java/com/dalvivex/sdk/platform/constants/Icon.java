/*
 * Asset path constants for the SDK's UI images, plus a lookup that turns such a path into an icon
 * through the support library. Most constants are BASE followed by a file name, while Ext holds
 * bare file names. getIconPath removes BASE from its argument and passes what is left to the
 * support library's getIcon, so a full constant and its bare file name resolve to the same lookup
 * key. When the static hook m__m is set and redirects index 0, invocationDispatch handles the call
 * instead.
 */
package com.dalvivex.sdk.platform.constants;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class Icon {
    /**
     * The prefix that getIconPath removes, so changing it changes both the stored paths and what
     * gets stripped from them.
     */
    public static final String BASE = "sdk/image/mdkos/normal/";

    /**
     * Names ending in .9.png follow the Android nine-patch naming convention.
     */
    public static final String BG = BASE+"bg.9.png";
    public static final String BTN = BASE+"btn.9.png";
    public static final String BG_TWO = BASE+"bg_two.9.png";
    public static final String BTN_FRAME = BASE+"btn_frame.9.png";
    public static final String BTN_PRESSED = BASE+"btn_pressed.9.png";
    public static final String TIPS = BASE+"tips.png";
    public static final String TITLE = BASE+"logo.png";

    public static final String EYES_OPEN = BASE+"eyes_open.png";
    public static final String EYES_CLOSE = BASE+"eyes_close.png";

    public static final String SELECT_BG = BASE+"select_bg.9.png";
    public static final String SELECT_DOWN = BASE+"select_down.png";
    public static final String SELECT_UP = BASE+"select_up.png";

    public static final String INPUT_BG = BASE+"input_bg.9.png";
    public static final String CLOSE = BASE+"close.png";
    public static final String CLOSE_PRESSED = BASE+"close_pressed.png";

    public static final String QUESTION = BASE+"question.png";
    public static final String PAY_QUESTION = BASE+"pay_question.png";
    public static final String AUTO_LOGIN_LOADING = BASE+"auto_login_loading.png";
    public static final String ACCOUNT = BASE+"select_account.png";
    public static final String GUEST = BASE+"select_guest.png";
    public static final String GUEST_PRESSED = BASE+"select_guest_pressed.png";
    public static final String MORE = BASE+"more.png";
    public static final String MORE_PRESSED = BASE+"more_pressed.png";

    public static final String SELECT_PHONE = BASE+"select_phone.png";
    public static final String SELECT_EMAIL = BASE+"select_email.png";
    public static final String SELECT_USERNAME = BASE+"select_username.png";
    public static final String SELECT_TIME = BASE+"select_time.png";
    public static final String SELECT_GOOGLE = BASE+"select_google.png";
    public static final String SELECT_GOOGLE_PRESSED = BASE+"select_google_pressed.png";
    public static final String BACK = BASE+"back.png";
    public static final String CLEAR = BASE+"clear.png";
    public static final String DELETE = BASE+"delete.png";
    public static final String ACCOUNT_LIST_DELETE = BASE+"account_list_delete.png";

    public static final String WEB_BACK = BASE+"web_back.png";
    public static final String WEB_BACK_PRESSED = BASE+"web_back_pressed.png";
    public static final String WEB_BACK_GRAY = BASE+"web_back_gray.png";
    public static final String WEB_NEXT = BASE+"web_next.png";
    public static final String WEB_NEXT_GRAY = BASE+"web_next_gray.png";
    public static final String WEB_CLOSE = BASE+"web_close.png";
    public static final String WEB_CLOSE_PRESSED = BASE+"web_close_pressed.png";
    /**
     * The refresh constant points to the file retryGoogleOrder.png, so renaming that asset needs
     * this value changed too.
     */
    public static final String WEB_REFRESH = BASE+"retryGoogleOrder.png";
    public static final String FACEBOOK = BASE+"facebook.png";
    public static final String FACEBOOK_PRESSED = BASE+"facebook_pressed.png";
    /**
     * These two file names start with a capital letter, unlike the rest; getIconPath passes them
     * on with their case unchanged.
     */
    public static final String TWITTER = BASE+"Twitter.png";
    public static final String TWITTER_PRESSED = BASE+"Twitter_pressed.png";

    /**
     * Bare file names without BASE, which getIconPath's replace leaves unchanged; Ext.BG and
     * Ext.BTN are different files from Icon.BG and Icon.BTN.
     */
    public static class Ext {
        public static final String BG = "bg.png";
        public static final String BG_HEIGHT_460 = "height_460.png";
        public static final String TIPS_BG = "tips_bg.png";
        public static final String BTN = "btn.png";
        public static final String INPUT_BG = "input_bg.9.png";
    }

    public static RuntimeDirector m__m;

    /**
     * replace removes every occurrence of BASE, not only a leading one; for example, BG becomes
     * "bg.9.png". A null fileName throws NullPointerException unless the call is redirected.
     */
    public static String getIconPath(String fileName) {
        if (m__m != null && m__m.isRedirect(0)) {
            return (String) m__m.invocationDispatch(0, null, fileName);
        }
        return com.torvinor.support.base.Icon.INSTANCE.getIcon(fileName.replace(BASE,""));
    }
}
