/*
 * Draws a horizontal loading bar: a spinning image followed by a white text label on a rounded
 * background, sized from the screen's layout width. The constructor runs init, which stores that
 * width in mLayoutwidth before creating the image and label, because both helpers size themselves
 * from it. Callers change the message through setText. Each method first offers its call to m__m
 * by index.
 */
package com.landaren.combo.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landaRen.support.anim.LoadingAnimation;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.PathConfigKt;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.Tools;
import com.landaren.combo.font.ComboFontManager;
import com.landaren.combo.info.SDKInfo;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class LoadingLayout extends LinearLayout {

    public static RuntimeDirector m__m;
    public TextView mText;
    public int mLayoutwidth;

    public LoadingLayout(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, context);
            return;
        }
        // This must come first. createLoadingImage and createTitleView read mLayoutwidth, and
        // while it is still unset they would get zero for the margin and text size.
        mLayoutwidth = ScreenUtils.getLayoutWidth(context);
        ImageView imgLoading = createLoadingImage(context);
        mText = createTitleView(context);
        setBackgroundDrawable(new RoundCorner(0xB3000000, ScreenUtils.getDesignPx(context, 4.0F)));
        // Height and padding scale over a base of 600: at a width of 600 the height is 94 and the
        // padding 30, and at 1200 they are 188 and 60. The width wraps the image and text.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, mLayoutwidth * 94 / 600));

        int padding = mLayoutwidth * 30 / 600;
        setPadding(padding, padding, padding, padding);

        addView(imgLoading);
        addView(mText);
        setGravity(Gravity.CENTER);
        // The font is applied once both children exist. A failure only logs its message and leaves
        // the default fonts.
        try {
            Tools.applyFont(LoadingLayout.this,
                    PathConfigKt.getFontEntirePath(context, SDKInfo.INSTANCE.getCallerInfo().getLanguage()),
                    ComboFontManager.INSTANCE.createTypeface(getContext())
            );
        } catch (Exception e) {
            LogUtils.d( e.getMessage());
        }
    }

    private ImageView createLoadingImage(Context context) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(1)) {
            return (ImageView) director.invocationDispatch(1, this, context);
        }
        ImageView img = new ImageView(context);
        img.setImageDrawable(DrawableUtils.getDrawable(context, "sdk/image/utils/http_loading"));
        LoadingAnimation laod = new LoadingAnimation(context, 600);
        // The animation starts here, as soon as the image is created, before the image is added to
        // this layout.
        img.startAnimation(laod);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.getDesignPx(context, 40.0F),
                ScreenUtils.getDesignPx(context, 40.0F));

        // The gap between image and text is width*20/600, so 20 px at a width of 600. The image
        // itself is 40 by 40 design units.
        layoutParams.rightMargin = mLayoutwidth * 20 / 600;
        img.setLayoutParams(layoutParams);
        return img;
    }

    private TextView createTitleView(Context context) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(2)) {
            return (TextView) director.invocationDispatch(2, this, context);
        }
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        // Float division keeps fractions, so a width of 1000 gives 1000*28/600.0, about 46.67 px.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLayoutwidth * 28 / 600.0f);
        return label;
    }

    public void setText(String msg) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, msg);
            return;
        }
        // Relies on init having already created mText.
        this.mText.setText(msg);
    }
}
