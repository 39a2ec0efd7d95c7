/*
 * Builds a centered, styled Button whose text color comes from the constructor unless the game
 * resource map overrides it. Its nine-patch background tracks both its layout height and its
 * clickable state. setLayoutParams records the height in buttonHeight, and both it and
 * setClickable pick a height-scaled drawable when that height is positive and the plain nine-patch
 * otherwise. Each method first offers the call to the static m__m director, which can take over
 * the method by index and skip the body.
 */
package com.torvinor.support.base.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;

import com.torvinor.support.base.BaseInfo;
import com.torvinor.support.base.Text;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.Map;

public class MainStyleButton extends Button {
    public static RuntimeDirector m__m;
    /**
     * Last height passed to setLayoutParams; it stays 0 until then, and MATCH_PARENT and
     * WRAP_CONTENT are negative, so both cases use the unscaled drawables.
     */
    public int buttonHeight;

    public MainStyleButton(Context context) {
        super(context);
        // -1 as an ARGB int is opaque white, the default text color.
        this.init(-1);
    }

    public MainStyleButton(Context context, int color) {
        super(context);
        this.init(color);
    }

    /**
     * Overrides TextView.setTextSize(float), which uses SP, so a plain size here is taken as raw
     * pixels.
     */
    public void setTextSize(float size) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(0)) {
            m.invocationDispatch(0, this, new Object[]{size});
        } else {
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setTextStyle(int style) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(1)) {
            m.invocationDispatch(1, this, new Object[]{style});
        } else {
            this.setTypeface(Typeface.defaultFromStyle(style));
        }
    }

    private void init(int color) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(2)) {
            m.invocationDispatch(2, this, new Object[]{color});
        } else {
            this.setTextColor(color);
            // Calls the two-argument overload directly, so the pixel size comes from the
            // design-scaled SIZE_26 value.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(this.getContext(), Text.INSTANCE.getSIZE_26()));
            this.setGravity(Gravity.CENTER);
            if (Build.VERSION.SDK_INT >= 21) {
                // Clears the default press animation that Buttons get from API 21 on.
                this.setStateListAnimator(null);
            }

            Map<String, String> config = BaseInfo.Companion.getInstance().getGameResource();
            // A non-empty mainStyleBtnColor entry replaces the constructor color, parsed from its
            // hex string.
            if (!TextUtils.isEmpty((CharSequence) config.get("mainStyleBtnColor"))) {
                this.setTextColor((int) StringUtils.str2Hex(config.get("mainStyleBtnColor")));
            }

        }
    }

    public void setLayoutParams(ViewGroup.LayoutParams params) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(3)) {
            m.invocationDispatch(3, this, new Object[]{params});
        } else {
            super.setLayoutParams(params);
            // Any later setClickable call reuses this height when choosing drawables.
            this.buttonHeight = params.height;
            if (this.buttonHeight > 0) {
                // This always installs the enabled selector, so calling setLayoutParams after
                // setClickable(false) replaces the disabled background.
                this.setBackgroundDrawable(DrawableUtils.newSelector(DrawableUtils.getNineDrawableForMainStyleButton(this.getContext(), "sdk/image/common/btn.9.png", this.buttonHeight), DrawableUtils.getNineDrawableForMainStyleButton(this.getContext(), "sdk/image/common/btn_pressed.9.png", this.buttonHeight)));
            } else {
                this.setBackgroundDrawable(DrawableUtils.newSelector(DrawableUtils.getNineDrawable(this.getContext(), "sdk/image/common/btn.9.png"), DrawableUtils.getNineDrawable(this.getContext(), "sdk/image/common/btn_pressed.9.png")));
            }

        }
    }

    public void setClickable(boolean clickable) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(4)) {
            m.invocationDispatch(4, this, new Object[]{clickable});
        } else {
            // Plain setClickable always refreshes the background.
            this.setClickable(clickable, true);
        }
    }

    public void setClickable(boolean clickable, boolean refreshBackground) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(5)) {
            m.invocationDispatch(5, this, new Object[]{clickable, refreshBackground});
        } else {
            // With refreshBackground false, only the clickable flag changes and the current
            // drawable stays.
            if (refreshBackground) {
                if (clickable) {
                    if (this.buttonHeight > 0) {
                        this.setBackgroundDrawable(DrawableUtils.newSelector(DrawableUtils.getNineDrawableForMainStyleButton(this.getContext(), "sdk/image/common/btn.9.png", this.buttonHeight), DrawableUtils.getNineDrawableForMainStyleButton(this.getContext(), "sdk/image/common/btn_pressed.9.png", this.buttonHeight)));
                    } else {
                        this.setBackgroundDrawable(DrawableUtils.newSelector(DrawableUtils.getNineDrawable(this.getContext(), "sdk/image/common/btn.9.png"), DrawableUtils.getNineDrawable(this.getContext(), "sdk/image/common/btn_pressed.9.png")));
                    }
                } else if (this.buttonHeight > 0) {
                    this.setBackgroundDrawable(DrawableUtils.getNineDrawableForMainStyleButton(this.getContext(), "sdk/image/common/btn_unclick.9.png", this.buttonHeight));
                } else {
                    this.setBackgroundDrawable(DrawableUtils.getNineDrawable(this.getContext(), "sdk/image/common/btn_unclick.9.png"));
                }
            }

            super.setClickable(clickable);
        }
    }
}
