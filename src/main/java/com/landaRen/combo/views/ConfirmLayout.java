/*
 * Builds a centered confirmation card with a notice label and a left and right button. Their texts
 * and click actions come from the replaceable element set under "Common.Confirm". The constructor
 * reads the three texts through getText, then init lays out the card and calls createBottomView
 * for the button row. A click looks up that button's element invocation and calls it with an empty
 * JSONObject and a null callback. Colors and the right button's images can be overridden by keys
 * in the game resource map from BaseInfo, and each method first offers its call to m__m by index.
 */
package com.landaren.combo.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.support.base.BaseInfo;
import com.torvinor.support.base.Text;
import com.torvinor.support.base.view.MainStyleButton;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;
import com.landaren.combo.font.ComboFontManager;
import com.landaren.combo.interf.INormalCallback;
import com.landaren.combo.plugin.ui.IElementsManager;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public class ConfirmLayout extends RelativeLayout {
    public static RuntimeDirector m__m;

    public ConfirmLayout(Context context) {
        super(context);
        // The texts are looked up before init so the layout can be built from them. Each lookup
        // goes through getElementsManager, which fetches the manager again on every call.
        String confirmText = getText("Common.Confirm.Notice");
        String textLeft = getText("Common.Confirm.LeftButton");
        String textRight = getText("Common.Confirm.RightButton");
        init(confirmText, textLeft, textRight);
    }

    private void init(final String confirmText, final String textLeft, final String textRight) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, confirmText, textLeft, textRight);
            return;
        }
        LinearLayout lay = new LinearLayout(getContext());
        lay.setOrientation(LinearLayout.VERTICAL);
        // All sizes are design units that getPx turns into pixels. The card is 580 units wide,
        // wraps its height and is centered in this layout.
        lay.setPadding(getPx(40), getPx(70), getPx(40), getPx(52));
        LayoutParams layoutParams = new LayoutParams(
                getPx(580),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        // The nine-patch asset is preferred. If it cannot be loaded, a RoundCorner built from
        // Color.WHITE and 4 design units is used instead.
        Drawable background = DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/bg_two.9.png");
        if (background != null) {
            lay.setBackground(background);
        } else {
            lay.setBackground(new RoundCorner(Color.WHITE, ScreenUtils.getDesignPx(getContext(), 4.0F)));
        }
        lay.setLayoutParams(layoutParams);

        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setText(confirmText);
        Map<String, String> sdkConfig = BaseInfo.Companion.getInstance().getGameResource();
        // The label defaults to dark gray. When the resource map holds confirmNoticeColor, that
        // string is parsed by StringUtils.str2Hex, narrowed to an int and used instead.
        label.setTextColor(0xFF333333);
        if(sdkConfig.containsKey("confirmNoticeColor")){
            label.setTextColor((int) StringUtils.str2Hex(sdkConfig.get("confirmNoticeColor")));
        }
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_26()));
        lay.addView(label);
        lay.addView(createBottomView(textLeft, textRight));
        addView(lay);

        // The font is applied last, after the label and the button row are in place. It is skipped
        // when getFontsPath returns an empty or null directory, and a failure only logs its
        // message.
        String fontDir = ComboFontManager.INSTANCE.getFontsPath(getContext());
        if(!TextUtils.isEmpty(fontDir)) {
            try {
                Tools.applyFont(ConfirmLayout.this, fontDir,
                        ComboFontManager.INSTANCE.createTypeface(getContext()));
            } catch (Exception e) {
                LogUtils.d(e.getMessage());
            }
        }
    }

    private RelativeLayout createBottomView(String left, String right) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(1)) {
            return (RelativeLayout) director.invocationDispatch(1, this, left, right);
        }
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        // The row is as wide as the card and 70 units tall, with 74 units above it. Both buttons
        // are 230 by 70 units: the left one sits at the row's default start and the right one is
        // pinned to the right edge.
        LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(70));
        relativeParams.topMargin = getPx(74);
        relativeLayout.setLayoutParams(relativeParams);

        Button btn1 = new Button(getContext());
        LayoutParams btn_1_layout = new LayoutParams(getPx(230), getPx(70));
        btn1.setLayoutParams(btn_1_layout);
        btn1.setTextColor(0xFF00C3FF);
        btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(), Text.INSTANCE.getSIZE_26()));
        btn1.setGravity(Gravity.CENTER);
        btn1.setText(left);
        // The pressed image is loaded first only to test for it. Without it the left button gets
        // just its normal frame; with it, a selector pairs the normal and pressed frames.
        if(DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_frame_pressed.9.png") == null){
            btn1.setBackground(DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_frame.9.png"));
        }else{
            btn1.setBackground(DrawableUtils.newSelector(
                    DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_frame.9.png"),
                    DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_frame_pressed.9.png")
            ));
        }
        // Removes the default press animator and padding so the button shows only its frame
        // drawable at the set size.
        btn1.setStateListAnimator(null);
        btn1.setPadding(0, 0, 0, 0);
        relativeLayout.addView(btn1);

        btn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The invocation is fetched at click time rather than when the view is built, so
                // it reflects whatever the manager holds at that moment.
                getInvocation("Common.Confirm.LeftButton").invoke(new JSONObject(), null);
            }
        });

        //这里可能为空 需要适配
        MainStyleButton btn2 = new MainStyleButton(getContext());
        RelativeLayout.LayoutParams btn_2_layout = new RelativeLayout.LayoutParams(getPx(230), getPx(70));
        btn_2_layout.addRule(ALIGN_PARENT_RIGHT);

        Map<String, String> sdkConfig = BaseInfo.Companion.getInstance().getGameResource();
        // The right button takes custom images only when both confirmRightButtonIcon and
        // confirmRightButtonPressedIcon are non-empty; otherwise MainStyleButton keeps its own
        // background.
        String confirmRightButtonIcon = sdkConfig.get("confirmRightButtonIcon");
        String confirmRightButtonPressedIcon = sdkConfig.get("confirmRightButtonPressedIcon");
        btn2.setPadding(0, 0, 0, 0);

        btn2.setLayoutParams(btn_2_layout);
        if(!TextUtils.isEmpty(confirmRightButtonIcon) && !TextUtils.isEmpty(confirmRightButtonPressedIcon)){
            btn2.setBackground(DrawableUtils.newSelector(
                    DrawableUtils.getNineDrawable(getContext(), confirmRightButtonIcon),
                    DrawableUtils.getNineDrawable(getContext(), confirmRightButtonPressedIcon)
            ));
        }
        btn2.setText(right);
        relativeLayout.addView(btn2);

        btn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getInvocation("Common.Confirm.RightButton").invoke(new JSONObject(), null);
            }
        });

        // Text colors are applied last and only for non-empty values. They override the left
        // button's default blue and whatever color the right button already had.
        if(!TextUtils.isEmpty(sdkConfig.get("confirmLeftButtonTextColor"))){
            btn1.setTextColor((int)StringUtils.str2Hex(sdkConfig.get("confirmLeftButtonTextColor")));
        }

        if(!TextUtils.isEmpty(sdkConfig.get("confirmRightButtonTextColor"))){
            btn2.setTextColor((int)StringUtils.str2Hex(sdkConfig.get("confirmRightButtonTextColor")));
        }

        return relativeLayout;
    }

    private int getPx(int value){
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(2)) {
            return (Integer) director.invocationDispatch(2, this, value);
        }
        // Converts design units to pixels for this view's context.
        return ScreenUtils.getDesignPx(getContext(), value);
    }

    /**
     * 可替换元素
     */
    public IElementsManager getElementsManager() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(3)) {
            return (IElementsManager) director.invocationDispatch(3, this, ArrayHelper.EMPTY);
        }
        // Fetched fresh from ReplaceableUIManager under the Common.Confirm event on every call;
        // this view caches nothing.
        return ReplaceableUIManager.INSTANCE.getInterfaceEvent("Common.Confirm").elementsManager();
    }

    public String getText(String key) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(4)) {
            return (String) director.invocationDispatch(4, this, key);
        }
        // The key should name an element the manager holds; the result is that element's text.
        return getElementsManager().getElement(key).getText();
    }

    /**
     * 获取实现可替换元素的函数
     */
    @SuppressWarnings("unchecked")
    public Function2<JSONObject, INormalCallback, Unit> getInvocation(String key) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(5)) {
            return (Function2<JSONObject, INormalCallback, Unit>) director.invocationDispatch(5, this, key);
        }
        // The returned function takes a request JSON and a callback; both buttons pass an empty
        // object and null.
        return getElementsManager().getElement(key).getInvocation();
    }
}
