/*
 * Builds a row of login-type choices: an account-login entry, plus a guest entry when the
 * constructor's flag asks for one. Each entry is a transparent LinearLayout holding an icon and a
 * title. The constructor runs init, which creates the entries through createLoginView, gives each
 * a view id and routes its clicks to this layout. onClick then maps the clicked id to a callback
 * on the TypeClickListener stored by setTypeClickListener. Each method first checks the static
 * RuntimeDirector and, when it reports a redirect for that method's index, hands the call to it
 * and skips its own body.
 */
package com.dalvivex.sdk.platform.common.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.support.base.view.WordWrapTextView;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.common.utils.ScreenUtils;

/**
 * 登录方式布局
 */
public class LoginTypeLayout extends RelativeLayout implements View.OnClickListener
{
    /**
     * View id given to the guest entry, which onClick matches to call guest().
     */
    public static final int ID_GUEST = 0;

    /**
     * View id given to the account entry, which onClick matches to call mihoyo().
     */
    public static final int ID_ACCOUNT = 1;

    /**
     * 扩大点击区域范围
     */
    public static final int EXT_AREA = 15;

    /**
     * Shared by all instances; while it is null or not redirecting an index, the local method
     * bodies run.
     */
    public static RuntimeDirector m__m;

    /**
     * Stays null until setTypeClickListener is called, and onClick only logs clicks while it is
     * null.
     */
    public TypeClickListener mListener;

    /**
     * Only created when the constructor's guest flag is true, otherwise it stays null.
     */
    public LinearLayout mLlGuest;

    public LinearLayout mLlAccount;

    /**
     * The guest flag decides both whether the guest entry exists and how the account entry is
     * placed.
     */
    public LoginTypeLayout(final Context context, final boolean guest) {
        super(context);

        init(guest);
    }

    /**
     * 设置登录类型点击监听器
     *
     * @param listener 点击监听器
     */
    public void setTypeClickListener(final TypeClickListener listener) {
        final RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, listener);
            return;
        }
        mListener = listener;
    }

    private void init(final boolean guest) {
        final RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, guest);
            return;
        }
        // No rule is added for the guest entry, so it keeps RelativeLayout's default top-left
        // position.
        if (guest) {
            mLlGuest = createLoginView("sdk/image/mdkos/normal/select_guest.png", OSTools.getString("fast_game"));
            RelativeLayout.LayoutParams paramsGuest = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            );
            mLlGuest.setLayoutParams(paramsGuest);
            mLlGuest.setId(ID_GUEST);
            mLlGuest.setOnClickListener(this);
            addView(mLlGuest);
        }

        mLlAccount = createLoginView("sdk/image/mdkos/normal/select_account.png", OSTools.getString("account_login"));
        RelativeLayout.LayoutParams paramsAccount = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        );
        mLlAccount.setLayoutParams(paramsAccount);
        mLlAccount.setId(ID_ACCOUNT);
        mLlAccount.setOnClickListener(this);
        // 添加Rule
        if (guest) {
            // With both entries present, pinning the account entry to the right edge keeps it from
            // overlapping the guest entry.
            paramsAccount.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            // When the account entry is alone, it is centred.
            paramsAccount.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        // The rules were added to the same params object the view already holds, so they still
        // apply when it is added here.
        addView(mLlAccount);
    }

    /**
     * The icon and title sit side by side because a new LinearLayout is horizontal by default; all
     * sizes are design px converted through ScreenUtils.
     */
    private LinearLayout createLoginView(final String icon, final String title) {
        final RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(2)) {
            return (LinearLayout) director.invocationDispatch(2, this, icon, title);
        }
        LinearLayout loginView = new LinearLayout(getContext());
        // 透明白色背景
        loginView.setBackgroundColor(0x00FFFFFF);
        // Vertical padding of EXT_AREA design px widens the tappable area, and the fully
        // transparent background keeps that padding invisible.
        loginView.setPadding(0, getPx(EXT_AREA), 0, getPx(EXT_AREA));

        // 图标
        ImageView iconIv = new ImageView(getContext());
        iconIv.setImageDrawable(
            DrawableUtils.getDrawable(getContext(),
                icon,
                ScreenUtils.getDesignPx(getContext(), 50),
                ScreenUtils.getDesignPx(getContext(), 50)
            )
        );
        iconIv.setScaleType(ImageView.ScaleType.CENTER);

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(ScreenUtils.getDesignPx(getContext(), 50),
            ScreenUtils.getDesignPx(getContext(), 50)
        );
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        iconIv.setLayoutParams(iconParams);
        loginView.addView(iconIv);

        TextView titleTv = new WordWrapTextView(getContext());
        titleTv.setTextColor(0xff333333);
        titleTv.setText(title);
        // The size is already in pixels, so the unit is PX to avoid a second density scaling.
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(), 24));
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        );
        titleParams.gravity = Gravity.CENTER_VERTICAL;
        titleParams.leftMargin = ScreenUtils.getDesignPx(getContext(), 15);
        titleTv.setLayoutParams(titleParams);
        loginView.addView(titleTv);

        return loginView;
    }

    @Override
    public void onClick(final View v) {
        final RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, v);
            return;
        }
        // The id is read before the null check so the warning can include it.
        final int id = v.getId();
        if (mListener == null) {
            LogUtils.w("Listener is null when click the type of other phoneLogin,and the id is " + id);
            return;
        }
        switch (id) {
            case ID_GUEST: // 游客
                mListener.guest();
                break;

            case ID_ACCOUNT: // 账号
                mListener.mihoyo();
                break;

            // Ids other than the two entry ids are ignored.
            default:
                break;
        }
    }

    /**
     * Converts a design-px value to screen pixels for this view's context.
     */
    private int getPx(final int designPx) {
        final RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(4)) {
            return ((Integer) director.invocationDispatch(4, this, designPx));
        }
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }

    /**
     * 登录类型点击监听器
     */
    public interface TypeClickListener
    {
        /**
         * 游客点击
         */
        void guest();

        /**
         * 账号登录点击
         */
        void mihoyo();
    }
}
