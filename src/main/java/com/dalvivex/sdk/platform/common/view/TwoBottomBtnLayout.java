/*
 * Builds a centered card that shows a message above a row of two buttons, and passes taps on those
 * buttons to an Action that is set later. Both constructors go through init. init reads this
 * class's colors from SdkConfig into gameResource, builds the message TextView, then asks
 * createBottomView for the button row. createBottomView reads gameResource again, so the field
 * must be filled first. All sizes are design pixels scaled for the screen, and the configured font
 * is applied to the whole tree once every child exists.
 */
package com.dalvivex.sdk.platform.common.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.support.base.view.WordWrapTextView;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;
import com.landaren.combo.font.ComboFontManager;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.common.utils.ScreenUtils;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.constants.Icon;

import java.util.ArrayList;
import java.util.Map;

public class TwoBottomBtnLayout extends RelativeLayout {
    /**
     * Static director checked first in each method declared here. When it is set and isRedirect is
     * true for the method's index (0 setAction, 1 init, 2 createBottomView, 3 getPx), the
     * arguments go to invocationDispatch and the local body is skipped.
     */
    public static RuntimeDirector m__m;

    /**
     * Read at tap time rather than when the buttons are built, so setAction may be called after
     * construction; while it is null, taps do nothing.
     */
    public Action mAction;
    /**
     * Color overrides looked up in SdkConfig's game resources under this class's fully qualified
     * name; it may be null, and each use checks for that.
     */
    public Map<String, String> gameResource;

    /**
     * left and right become the left and right button labels; with no bindType, an empty msgNotice
     * falls back to the login wording.
     */
    public TwoBottomBtnLayout(Context context, String msgNotice,
                              String left, String right) {
        super(context);
        init(null, null, msgNotice, left, right);
    }

    /**
     * btnName labels the left button and the right button keeps its default label; a non-empty
     * bindType switches the default message to the bind wording.
     */
    public TwoBottomBtnLayout(Context context, String msgNotice, String btnName,
                              String bindType, Intent intent) {
        super(context);
        init(bindType, intent, msgNotice, btnName, null);
    }

    public void setAction(Action action) {
        RuntimeDirector m__m = TwoBottomBtnLayout.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, action);
            return;
        }


        mAction = action;
    }

    private void init(String bindType, final Intent intent,
                      String msg, String msgTips, String strBig) {
        RuntimeDirector m__m = TwoBottomBtnLayout.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, bindType, intent, msg, msgTips, strBig);
            return;
        }

        SdkConfig sdk = SdkConfig.getInstance();
        // Must run before createBottomView, which reads this field for both button colors.
        gameResource = (Map<String, String>) sdk.getGameResource().get(this.getClass().getName());

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(getPx(30), getPx(50), getPx(30), getPx(40));
        LayoutParams lp = new LayoutParams(
                getPx(560),
                LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        // Prefers the nine-patch background; if it cannot be loaded, a white rounded rectangle
        // with a 4 design px radius is used instead.
        Drawable d = DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdkos/normal/bg_two.9.png"));
        if (d != null) {
            layout.setBackgroundDrawable(d);
        } else {
            layout.setBackgroundDrawable(new RoundCorner(Color.WHITE,
                    ScreenUtils.getDesignPx(getContext(), 4.0F)));
        }

        layout.setLayoutParams(lp);

        TextView textView = new WordWrapTextView(getContext());
        textView.setGravity(Gravity.CENTER);
        if (!TextUtils.isEmpty(msg)) {
            textView.setText(msg);
        } else {
            // With no message, the notice template is filled with a localized verb: the login
            // string by default, or the bind string when bindType is non-empty.
            String login = OSTools.getString("login");
            if (!TextUtils.isEmpty(bindType)) {
                login = OSTools.getString("bind");
            }
            textView.setText(String.format(OSTools.getString("realname_close_notice"), login));
        }

        Map<String, String> map = SdkConfig.getInstance().getCurrentGameResource("all");
        // Dark gray by default, replaced by the noticeColor entry of the shared "all" resources
        // when present; str2Hex parses that entry as a hex color.
        textView.setTextColor(0xff333333);
        if (map.containsKey("noticeColor")) {
            textView.setTextColor((int) StringUtils.str2Hex(map.get("noticeColor")));
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
        layout.addView(textView);
        // Added after the text, so the vertical layout places the button row below the message.
        layout.addView(createBottomView(bindType, intent, msgTips, strBig));

        addView(layout);

        // Runs only after every child is added, so the typeface reaches the whole tree; any
        // exception is logged and construction still completes.
        if (!TextUtils.isEmpty(SdkConfig.getInstance().getFontsPath())) {
            ArrayList<Integer> noTypeIds = new ArrayList<>();
            try {
                Tools.applyFont(this, SdkConfig.getInstance().getFontsPath(), ComboFontManager.INSTANCE.createTypeface(getContext()), noTypeIds);
            } catch (Exception e) {
                LogUtils.d(e.getMessage());
            }

        }
    }

    /**
     * Returns a full-width row 78 design px high with a 40 design px top margin. The plain left
     * Button sits at the row's start and the MainStyleButton is aligned to its right edge.
     */
    private RelativeLayout createBottomView(String bindType, Intent intent, String msgTips, String strBig) {
        RuntimeDirector m__m = TwoBottomBtnLayout.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            return (RelativeLayout) m__m.invocationDispatch(2, this, bindType, intent, msgTips, strBig);
        }


        RelativeLayout layout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(78));
        lp.topMargin = getPx(40);
        layout.setLayoutParams(lp);
        Button btn = new Button(getContext());
        RelativeLayout.LayoutParams lpbtn = new RelativeLayout.LayoutParams(getPx(230), getPx(78));
        btn.setLayoutParams(lpbtn);
        // cancelColor from gameResource wins when present; otherwise the fixed 0xff00c3ff is used.
        btn.setTextColor(gameResource != null && gameResource.get("cancelColor") != null
                ? (int) StringUtils.str2Hex(gameResource.get("cancelColor")) : 0xff00c3ff);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(), 28.0F));
        btn.setGravity(Gravity.CENTER);
        if (!TextUtils.isEmpty(msgTips)) {
            btn.setText(msgTips);
        } else {
            btn.setText(OSTools.getString("ensure_back"));
        }
        // If the pressed image is missing, only the normal frame is set; otherwise newSelector
        // pairs the normal and pressed frames.
        if (DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_frame_pressed.9.png") == null) {
            btn.setBackgroundDrawable(DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_frame.9.png"));
        } else {
            btn.setBackgroundDrawable(DrawableUtils.newSelector(
                    DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_frame.9.png"),
                    DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_frame_pressed.9.png")));
        }
        // setStateListAnimator exists from API 21; clearing it drops the default state-driven
        // animation, so only the background drawable reacts to presses.
        if (Build.VERSION.SDK_INT >= 21) {
            btn.setStateListAnimator(null);
        }
        layout.addView(btn);

        btn.setOnClickListener(new OnClickListener() {
            // Each anonymous listener has its own static director, checked with index 0 apart from
            // the outer class's.
            public static RuntimeDirector m__m;

            @Override
            public void onClick(View v) {
                RuntimeDirector m__m1 = m__m;
                if (m__m1 != null && m__m1.isRedirect(0)) {
                    m__m1.invocationDispatch(0, this, v);
                    return;
                }


                if (mAction != null) {
                    mAction.onLeftClick();
                }
            }
        });

        MainStyleButton btnBig = new MainStyleButton(getContext());
        RelativeLayout.LayoutParams lpbigbtn = new RelativeLayout.LayoutParams(getPx(230), getPx(78));
        // The row spans 560 minus 30+30 padding, about 500 design px. With two 230 px buttons,
        // about 40 design px remain between the left one and this right-aligned one.
        lpbigbtn.addRule(ALIGN_PARENT_RIGHT);
        btnBig.setLayoutParams(lpbigbtn);
        // A null or empty strBig falls back to the localized realname_continue label.
        if (!TextUtils.isEmpty(strBig)) {
            btnBig.setText(strBig);
        } else {
            btnBig.setText(OSTools.getString("realname_continue"));
        }
        layout.addView(btnBig);
        btnBig.setOnClickListener(new OnClickListener() {
            public static RuntimeDirector m__m;

            @Override
            public void onClick(View v) {
                RuntimeDirector m__m1 = m__m;
                if (m__m1 != null && m__m1.isRedirect(0)) {
                    m__m1.invocationDispatch(0, this, v);
                    return;
                }


                if (mAction != null) {
                    mAction.onRightClick();
                }
            }
        });
        // Unlike the left button there is no fixed fallback; without an ensureColor entry,
        // MainStyleButton keeps its own text color.
        if (gameResource != null) {
            if (!TextUtils.isEmpty(gameResource.get("ensureColor"))) {
                btnBig.setTextColor((int) StringUtils.str2Hex(gameResource.get("ensureColor")));
            }

        }
        return layout;
    }

    /**
     * Scales a design-pixel size through ScreenUtils.getDesignPx for this view's context. The
     * corner radius and the left button's text size call ScreenUtils directly instead.
     */
    private int getPx(int designPx) {
        RuntimeDirector m__m = TwoBottomBtnLayout.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            return (int) m__m.invocationDispatch(3, this, designPx);
        }


        return ScreenUtils.getDesignPx(getContext(), designPx);
    }

    /**
     * onLeftClick fires for the left Button and onRightClick for the right MainStyleButton, each
     * only while an Action is set.
     */
    public interface Action {
        void onLeftClick();

        void onRightClick();
    }
}
