/*
 * Creates a Button with centred white text 28 design px in size and, from API 21, no state list
 * animator. A non-empty mainStyleBtnColor entry in the current game resource map replaces the
 * white text. setLayoutParams picks the background: a positive height builds a normal/pressed
 * selector from nine-patch images sized for that height, otherwise from the plain nine-patch
 * images. Both methods defer to the static RuntimeDirector when it reports a redirect for their
 * index.
 */
package com.dalvivex.sdk.platform.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;

import com.torvinor.framework.utils.ComboLog;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.dalvivex.sdk.platform.common.utils.ScreenUtils;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.constants.Icon;

import java.util.Map;

/**
 * 主要风格按钮
 */
public class MainStyleButton extends Button
{
    public static RuntimeDirector m__m;

    public MainStyleButton(Context context) {
        super(context);
        init();
    }

    private void init() {
        final RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, ArrayHelper.EMPTY);
            return;
        }
        // White is only the default; the configured colour below may replace it.
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(), 28));
        setGravity(Gravity.CENTER);
        // 取消漂浮
        if (Build.VERSION.SDK_INT >= 21) {
            // setStateListAnimator exists only from API 21, hence the version check.
            setStateListAnimator(null);
        }
        // 最后处理颜色
        Map<String, String> resources = SdkConfig.getInstance().getCurrentGameResource("all");
        // Applied last so a configured colour overrides the white set above.
        if (!TextUtils.isEmpty(resources.get("mainStyleBtnColor"))) {
            setTextColor((int) StringUtils.str2Hex(resources.get("mainStyleBtnColor")));
        }
    }

    @Override public void setLayoutParams(final ViewGroup.LayoutParams params) {
        final RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, params);
            return;
        }
        super.setLayoutParams(params);
        // Only explicit pixel sizes are positive; MATCH_PARENT (-1) and WRAP_CONTENT (-2) fall
        // through to the unsized background below.
        final int height = params.height;
        if (height > 0) { // 按高度重新处理
            ComboLog.d("main style button height:" + height);
            final Drawable dr = DrawableUtils.newSelector(
                DrawableUtils.getNineDrawableForMainStyleButton(getContext(),
                    Icon.getIconPath("sdk/image/mdkos/normal/btn.9.png"),
                    height
                ),
                DrawableUtils.getNineDrawableForMainStyleButton(getContext(),
                    Icon.getIconPath("sdk/image/mdkos/normal/btn_pressed.9.png"),
                    height
                )
            );
            setBackgroundDrawable(dr);
            // Returning here stops the unsized background below from replacing the height-sized
            // one.
            return;
        }
        final Drawable dr = DrawableUtils.newSelector(
            DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdkos/normal/btn.9.png")),
            DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdkos/normal/btn_pressed.9.png"))
        );
        setBackgroundDrawable(dr);
    }
}
