/*
 * Shows a loading indicator for automatic login: a rounded, translucent black square centered in
 * this view, holding a centered image animated with LoadingAnimation. The whole view is built once
 * from the constructor through init. getPx turns design sizes into pixels through
 * ScreenUtils.getDesignPx, and both methods can be handed to the static m__m field through its
 * redirect check.
 */
package com.dalvivex.sdk.platform.module.login.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.landaRen.support.anim.LoadingAnimation;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.dalvivex.sdk.platform.common.utils.ScreenUtils;
import com.dalvivex.sdk.platform.constants.Icon;

public class AutoLoginNoticeNewLayout extends RelativeLayout{

    public static RuntimeDirector m__m;

    public AutoLoginNoticeNewLayout(Context context) {
        super(context);
        init();
    }
    private void init() {
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, new Object[]{});
            return;
        }
        LinearLayout yLoadingContainer = new LinearLayout(getContext());

        // The container is 200 by 200 design units with a corner radius of 28; the 104-unit image
        // fills it and is drawn unscaled in its middle because of ScaleType.CENTER.
        RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(getPx(200), getPx(200));
        containerLp.addRule(CENTER_IN_PARENT);
        yLoadingContainer.setLayoutParams(containerLp);
        yLoadingContainer.setBackgroundDrawable(new RoundCorner(0xB3000000, getPx(28)));

        ImageView yLoading = new ImageView(getContext());
        yLoading.setAnimation(new LoadingAnimation(getContext(), 1000));
        yLoading.setImageDrawable(DrawableUtils.getDrawable(getContext(), Icon.getIconPath("sdk/image/mdkos/normal/auto_login_loading.png"), getPx(104), getPx(104)));
        LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        yLoading.setScaleType(ImageView.ScaleType.CENTER);
        yLoading.setLayoutParams(ivLp);
        yLoadingContainer.addView(yLoading);
        addView(yLoadingContainer);
    }

    private int getPx(int dp) {
        if (m__m != null && m__m.isRedirect(1)) {
            return (Integer) m__m.invocationDispatch(1, this, new Object[]{dp});
        }
        return ScreenUtils.getDesignPx(getContext(),dp);
    }
}
