/*
 * Builds the welcome banner shown after login: a rounded, mostly opaque white bar as wide as the
 * screen layout and 90 design units tall, with an account icon and a greeting centred inside.
 * init() runs from the constructor and looks up this class's settings in SdkConfig's game resource
 * map. It also makes sure SdkConfig has a current account, loading the first stored account when
 * none is set and reporting either that account or its absence. getDistance2Top later uses the
 * same settings to place the banner.
 */
package com.dalvivex.sdk.platform.module.other.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.support.base.view.WordWrapTextView;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;
import com.landaren.combo.font.ComboFontManager;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.combo.trace.KibanaDataReport;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.constants.Icon;
import com.dalvivex.sdk.platform.entity.AccountEntity;

import java.util.HashMap;
import java.util.Map;

public class LoginSuccessTipsLayout extends RelativeLayout {

    public static RuntimeDirector m__m;

    public LoginSuccessTipsLayout(Context context) {
        super(context);
        init();
    }


    /**
     * Settings stored under this class's fully qualified name in the game resource map, read for
     * the keys distance2top and textColor; null when there is no such entry.
     */
    public Map<String, String> gameResource;


    /**
     * 顶部距离
     * 统过 gameResource 取
     */
    public int getDistance2Top(int liuHaiHeight, int defaultValue) {

        // With a distance2top setting, the result is the notch height plus that value in pixels;
        // for example, a notch of 80 px and distance2top 20 scaling to 24 px gives 104. Without
        // it, defaultValue is returned as is and the notch height is not added. The value must
        // parse as an integer, or Integer.parseInt throws.
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(0)) {
            return (int) director.invocationDispatch(0, this, liuHaiHeight, defaultValue);
        }
        if (gameResource != null && gameResource.get("distance2top") != null) {
            String value = gameResource.get("distance2top");
            return liuHaiHeight + getPx(Integer.parseInt(value));
        }
        return defaultValue;
    }

    private void init() {

        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, ArrayHelper.EMPTY);
            return;
        }
        gameResource = (Map<String, String>) SdkConfig.getInstance().getGameResource().get(this.getClass().getName());
        AccountEntity currentAccountEntity = SdkConfig.getInstance().getCurrentAccountEntity();
        // When no current account is set, the first stored account is loaded and made current; the
        // report records that account, or null_account when the store returns none.
        if (currentAccountEntity == null) {
            AccountEntityDaoImpl userEntityDao = new AccountEntityDaoImpl();
            currentAccountEntity = userEntityDao.getFirstAccountEntity();
            Map<String, String> data = new HashMap<String, String>();
            if (currentAccountEntity != null) {
                data.put("account", currentAccountEntity.toString());
                KibanaDataReport.Companion.getInstance().report(data);
                SdkConfig.getInstance().setCurrentAccountEntity(currentAccountEntity);
            } else {
                data.put("null_account", "true");
                KibanaDataReport.Companion.getInstance().report(data);
            }
        }
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout contentLayout = new RelativeLayout(getContext());
        // The bar's width is the support ScreenUtils layout width and its height is 90 design
        // units; the tips_bg image is requested at the same size.
        LayoutParams contentLayoutLayoutparams = new LayoutParams(ScreenUtils.getLayoutWidth(getContext()), getPx(90));
        contentLayoutLayoutparams.addRule(CENTER_IN_PARENT);
        contentLayout.setLayoutParams(contentLayoutLayoutparams);
        // 0xe5ffffff is white with alpha 0xe5 (229 of 255), about 90% opaque, with 4-unit corners.
        contentLayout.setBackgroundDrawable(new RoundCorner(0xe5ffffff, com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(getContext(), 4.0F)));
        addView(contentLayout);


        Drawable backgroundDrawable = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("tips_bg.png"), ScreenUtils.getLayoutWidth(getContext()), getPx(90));
        // When tips_bg loads, it replaces the rounded background set above; a null drawable keeps
        // the rounded one.
        if (backgroundDrawable != null) {
            contentLayout.setBackground(backgroundDrawable);
        }

        LinearLayout layout = new LinearLayout(getContext());
        LayoutParams iconLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconLayoutParams.addRule(CENTER_IN_PARENT);
        layout.setLayoutParams(iconLayoutParams);
        contentLayout.addView(layout);


        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(getPx(50), getPx(50));
        lParams.gravity = Gravity.CENTER_VERTICAL;

        ImageView iconView = new ImageView(getContext());
        // Third-party accounts show their own icon; all other accounts, and the case with no
        // account, use the bundled select_account image.
        if (SdkConfig.getInstance().getCurrentAccountEntity() != null && SdkConfig.getInstance().getCurrentAccountEntity().isThirdPartyAccount()) {
            iconView.setImageDrawable(DrawableUtils.getDrawable(getContext(), SdkConfig.getInstance().getCurrentAccountEntity().getIcon(), getPx(50), getPx(50)));
        } else {
            iconView.setImageDrawable(DrawableUtils.getDrawable(getContext(), Icon.getIconPath("sdk/image/mdkos/normal/select_account.png"), getPx(50), getPx(50)));

        }

        iconView.setLayoutParams(lParams);
        layout.addView(iconView);

        TextView welcomeText = new WordWrapTextView(getContext());
        LinearLayout.LayoutParams sTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        welcomeText.setGravity(Gravity.CENTER);
        sTextParams.leftMargin = getPx(15);
        welcomeText.setLayoutParams(sTextParams);
        // textColor is parsed with StringUtils.str2Hex and cast to an int colour; without it the
        // text is dark grey 0xff333333.
        if (gameResource != null && !TextUtils.isEmpty(gameResource.get("textColor"))) {
            welcomeText.setTextColor((int) StringUtils.str2Hex(gameResource.get("textColor")));
        } else {
            welcomeText.setTextColor(0xff333333);

        }
        welcomeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
        welcomeText.setText(ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.SuccessTip").elementsManager().getElement("Login.SuccessTip.Tip").getText());
        // type 3 shows the guest login tip
        int accountType = currentAccountEntity != null ? currentAccountEntity.getType() : AccountEntity.TYPE_GUEST;
        // A missing account counts as a guest and gets guest_login_tips; any other type fills
        // tips_enter_game with getTipsAccount().
        if (accountType == AccountEntity.TYPE_GUEST) {
            welcomeText.setText(OSTools.getString("guest_login_tips"));
        } else {
            welcomeText.setText(String.format(OSTools.getString("tips_enter_game"), currentAccountEntity.getTipsAccount()));
        }

        layout.addView(welcomeText);


        // A custom font is applied to the whole banner only when a fonts path is set; a failure is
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
     * Converts design units to pixels for this view's context through the SDK's ScreenUtils.
     */
    private int getPx(int designPx) {

        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(2)) {
            return (int) director.invocationDispatch(2, this, designPx);
        }
        return com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(getContext(), designPx);
    }
}
