/*
 * Builds a white rounded card for a guest-binding prompt. The card stacks a close row at the top
 * right, a centred message and a full-width MainStyleButton in a vertical LinearLayout centred in
 * this RelativeLayout. The constructor runs init(), which creates the views and stores mTipsText,
 * delete and enterGame, so the setters act on views that already exist. By default the close area
 * finishes an SdkActivity host, until setCloseListener replaces that handler. Each method first
 * hands itself to m__m.invocationDispatch when isRedirect is true for its index.
 */
package com.dalvivex.sdk.platform.module.other.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.support.base.view.WordWrapTextView;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.Tools;
import com.landaren.combo.font.ComboFontManager;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.dalvivex.sdk.platform.SdkActivity;
import com.dalvivex.sdk.platform.common.utils.ScreenUtils;
import com.dalvivex.sdk.platform.common.view.MainStyleButton;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.constants.Icon;

public class GuestBindTipsLayout extends RelativeLayout {

    /**
     * Design units used as the card's right padding; the same value is also added to the message's
     * right margin (10 + 55 = 65), which is about the close area's 64-unit width.
     */
    public static final int EXT_AREA = 10;

    /**
     * Assigned by createTextView, and delete and enterGame are assigned by init, all during
     * construction.
     */
    public TextView mTipsText;
    public RelativeLayout delete;

    public MainStyleButton enterGame;

    public static RuntimeDirector m__m;


    public GuestBindTipsLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Replaces any earlier click listener on the button.
     */
    public void setClickListener(OnClickListener mClickListener) {

        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, mClickListener);
            return;
        }
        enterGame.setOnClickListener(mClickListener);
    }

    /**
     * Replaces the default close handler that finishes an SdkActivity.
     */
    public void setCloseListener(OnClickListener mCloseListener) {

        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, mCloseListener);
            return;
        }
        if (delete != null) {
            delete.setOnClickListener(mCloseListener);
        }
    }

    /**
     * Null or empty content is ignored and the current text is kept.
     */
    public void setTipsText(String content) {

        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, content);
            return;
        }
        if (!TextUtils.isEmpty(content) && mTipsText != null) {
            mTipsText.setText(content);
        }
    }

    /**
     * Null or empty content is ignored and the button keeps its current label.
     */
    public void setButtonText(String content) {

        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, content);
            return;
        }
        if (!TextUtils.isEmpty(content) && enterGame != null) {
            enterGame.setText(content);
        }

    }

    private void init() {

        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(4, this, ArrayHelper.EMPTY);
            return;
        }
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding is 30 units on the left, 10 on the right and 40 at the bottom; there is no top
        // padding because the close row sits at the top.
        layout.setPadding(getPx(30), 0, getPx(EXT_AREA), getPx(40));
        // The card is 560 design units wide, as tall as its content, and centred in this layout.
        LayoutParams params = new LayoutParams(getPx(560), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        layout.setBackgroundDrawable(new RoundCorner(Color.WHITE, ScreenUtils.getDesignPx(getContext(), 4.0F)));
        layout.setLayoutParams(params);
        // The addView order sets the vertical order: close row, then message, then button.
        layout.addView(createDeleteView());
        layout.addView(createTextView());

        enterGame = new MainStyleButton(getContext());
        // Height 78 and top margin 40 go through the float overload of getDesignPx. The 20-unit
        // right margin plus the 10-unit padding inset the button from the card's right edge.
        LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(getContext(), 78.0F));
        btParams.topMargin = ScreenUtils.getDesignPx(getContext(), 40.0F);
        btParams.rightMargin = getPx(20);
        enterGame.setLayoutParams(btParams);
        layout.addView(enterGame);

        addView(layout);

        // A custom font is applied to this view tree only when a fonts path is set; a failure is
        // printed and the default typeface stays.
        if (!TextUtils.isEmpty(SdkConfig.getInstance().getFontsPath())) {
            try {
                Tools.applyFont(this, SdkConfig.getInstance().getFontsPath(), ComboFontManager.INSTANCE.createTypeface(getContext()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds a full-width row holding a 64x64 touch area aligned right, with a 24x24 close icon
     * centred in it. The touch area is kept in delete so that setCloseListener can replace its
     * default handler.
     */
    private RelativeLayout createDeleteView() {

        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(5)) {
            return (RelativeLayout) director.invocationDispatch(5, this, ArrayHelper.EMPTY);
        }
        RelativeLayout deleteCon = new RelativeLayout(getContext());
        deleteCon.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        delete = new RelativeLayout(getContext());
        // 0xffffff has zero alpha in ARGB, so the touch area draws nothing.
        delete.setBackgroundColor(0xffffff);
        LayoutParams sLayoutPr = new LayoutParams(getPx(64), getPx(64));
        sLayoutPr.addRule(ALIGN_PARENT_RIGHT);
        delete.setOnClickListener(new OnClickListener() {
            public static RuntimeDirector m__m;

            @Override
            public void onClick(View v) {

                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, v);
                    return;
                }
                // Acts only when this view's context is an SdkActivity, which it finishes; in any
                // other context the click does nothing.
                if (getContext() instanceof SdkActivity) {
                    ((SdkActivity) getContext()).finish();
                }
            }

        });
        delete.setLayoutParams(sLayoutPr);
        ImageView close = new ImageView(getContext());
        close.setImageDrawable(DrawableUtils.getDrawable(getContext(), Icon.getIconPath("sdk/image/mdkos/normal/close.png"),
                getPx(24), getPx(24)));
        LayoutParams crColsetParams = new LayoutParams(getPx(24), getPx(24));
        crColsetParams.addRule(CENTER_IN_PARENT);
        close.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        close.setLayoutParams(crColsetParams);
        delete.addView(close);
        deleteCon.addView(delete);
        return deleteCon;
    }

    /**
     * The message has a 45-unit left margin and a 65-unit right margin, with centred dark grey
     * text at 28 design units; it stays empty until setTipsText is called.
     */
    private TextView createTextView() {

        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(6)) {
            return (TextView) director.invocationDispatch(6, this, ArrayHelper.EMPTY);
        }
        mTipsText = new WordWrapTextView(getContext());
        LinearLayout.LayoutParams sCollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sCollParams.leftMargin = getPx(45);
        sCollParams.rightMargin = getPx(EXT_AREA + 55);
        mTipsText.setGravity(Gravity.CENTER);
        mTipsText.setLayoutParams(sCollParams);
        mTipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(14 * 2));
        mTipsText.setTextColor(0xff333333);

        return mTipsText;
    }

    /**
     * Converts design units to pixels for this view's context.
     */
    private int getPx(int designPx) {

        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(7)) {
            return (int) director.invocationDispatch(7, this, designPx);
        }
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }
}
