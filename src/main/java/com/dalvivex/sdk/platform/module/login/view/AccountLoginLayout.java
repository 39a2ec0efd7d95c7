/*
 * Builds the account-and-password login panel. getContentView assembles a vertical column with the
 * account and password inputs, a row holding the forget-password link and an optional register
 * link, a login button and, when MultipleLoginLayout instances are passed in its data, a divider
 * plus a row of those alternative login views. Colors, sizes and backgrounds come from the
 * per-class game resource map that getContentView loads first, so the helpers that read
 * gameResource only see it once that call has begun. Taps on the button, taps on the links and the
 * password keyboard action all end in the OnClickListener set through setClickListener, and the
 * input fields used by setUserInfo and onClick exist only after getContentView has run.
 */
package com.dalvivex.sdk.platform.module.login.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.support.base.view.WordWrapTextView;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaren.combo.font.ComboFontManager;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.common.view.InputLayout;
import com.dalvivex.sdk.platform.common.view.MainStyleButton;
import com.dalvivex.sdk.platform.common.view.SimpleLayout;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.constants.Icon;
import com.dalvivex.sdk.platform.coordinator.CoordinatorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountLoginLayout extends SimpleLayout implements View.OnClickListener {
    /**
     * Every method here first checks this static field: when it is set and isRedirect returns true
     * for that method's index, the arguments go to invocationDispatch, and its result replaces the
     * body below.
     */
    public static RuntimeDirector m__m;

    /**
     * Callback for the three user actions; enterGame receives the raw text of both inputs with no
     * check for emptiness.
     */
    public interface OnClickListener {
        void register();

        void forgetPwd();

        void enterGame(String userName, String password);
    }

    /**
     * View IDs for the register link, the forget-password link and the login button; onClick
     * switches on these values, so they must stay distinct.
     */
    public static final int ID_REGISTER = 0;
    public static final int ID_FORGET_PWD = 1;
    public static final int ID_ENTER_GANME = 2;

    /**
     * Both fields are created in getContentView and are null before it runs, so setUserInfo and
     * the enterGame paths depend on that call having happened.
     */
    public InputLayout mIlAccount;
    public InputLayout mIlPassword;
    public AccountLoginLayout.OnClickListener mListener;

    /**
     * Style overrides for this class, looked up by its fully qualified name in SdkConfig's game
     * resources; null when there is no entry, in which case every helper keeps its built-in
     * colors.
     */
    public Map<String, String> gameResource;

    /**
     * Constructors without a backable argument pass true; all of them give SimpleLayout
     * WRAP_CONTENT as the height, and the list variants hand the alternative login views on to it.
     */
    public AccountLoginLayout(Context context) {
        super(context, true, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    public AccountLoginLayout(Context context, boolean backable) {
        super(context, backable, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    public AccountLoginLayout(Context context, List<MultipleLoginLayout> multipleLoginLayouts) {
        super(context, true, ViewGroup.LayoutParams.WRAP_CONTENT, multipleLoginLayouts);
    }
    public AccountLoginLayout(Context context, boolean backable, List<MultipleLoginLayout> multipleLoginLayouts) {
        super(context, backable, ViewGroup.LayoutParams.WRAP_CONTENT, multipleLoginLayouts);
    }

    /**
     * Prefills the account field; a null or empty email leaves the current text as it is.
     */
    public void setUserInfo(String email) {
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, new Object[]{email});
            return;
        }
        if (!TextUtils.isEmpty(email)) {
            mIlAccount.setText(email);
        }
    }

    public void setClickListener(AccountLoginLayout.OnClickListener listener) {
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, new Object[]{listener});
            return;
        }
        this.mListener = listener;
    }

    /**
     * Only the entries in datas whose class is exactly MultipleLoginLayout are used, and only to
     * build the alternative login row.
     */
    @Override
    public View getContentView(Object... datas) {
        if (m__m != null && m__m.isRedirect(2)) {
            return (View) m__m.invocationDispatch(2, this, new Object[]{datas});
        }
        boolean hasOtherLoginView = false;
        // Unchecked cast: the entry stored under this class name is treated as a String-to-String
        // map, and a missing entry leaves gameResource null.
        gameResource = (Map<String, String>) SdkConfig.getInstance().getGameResource().get(getClass().getName());
        Drawable bg = null;
        // The non-temple case loads bg.png at the full layout size; the temple case loads
        // height_460.png at the layout height divided by 1.19, so a layout height of 1190 gives a
        // 1000 tall drawable.
        if (!SdkConfig.getInstance().getInitConfig().isTemple()) {
            bg = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("bg.png"), ScreenUtils.getLayoutWidth(getContext()), ScreenUtils.getLayoutHeight(getContext()));
        } else {
            bg = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("height_460.png"), ScreenUtils.getLayoutWidth(getContext()), ScreenUtils.getLayoutHeight(getContext()) / 1.19f);
        }
        // If the drawable cannot be loaded, the parent keeps whatever background it already had.
        if (bg != null) {
            parent.setBackground(bg);
        }

        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);

        // This lp is kept and changed again at the end, once it is known whether alternative
        // logins exist; the bottom margin set here is always overwritten by one of the two
        // branches there.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.topMargin = getPx(30);
        lp.leftMargin = lp.rightMargin = getPx(40);
        lp.bottomMargin = getPx(5);
        ll.setLayoutParams(lp);

        // The hint text is looked up by element id through CoordinatorUtils rather than from
        // resources.
        String lgoinInputHint = CoordinatorUtils.INSTANCE.getElementById("Login.OverseaAccountLogin.AccountInput").getHintText();
        mIlAccount = new InputLayout(getContext(), 0, lgoinInputHint);
        // The account input takes up to 50 characters with an email-address input type; the
        // password field gets the same 50-character limit below.
        mIlAccount.setMaxLength(50);
        mIlAccount.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        ll.addView(mIlAccount);
        // setInputGameRes does nothing when gameResource is null, so without a style entry the
        // input keeps InputLayout's own look.
        setInputGameRes(mIlAccount);

        String passwordInputHint = CoordinatorUtils.INSTANCE.getElementById("Login.OverseaAccountLogin.PasswordInput").getHintText();
        mIlPassword = new InputLayout(getContext(), 0, passwordInputHint);
        mIlPassword.setMaxLength(50);

        // If the custom typeface cannot be created, the stack trace is printed and the field keeps
        // its default font, so building the panel still continues.
        try {
            mIlPassword.getInput().setTypeface(ComboFontManager.INSTANCE.createTypeface(getContext()));
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Any editor action on the password field, such as the keyboard's done key, submits the
        // current account and password exactly as tapping the login button does; returning false
        // leaves the action unconsumed, so the default handling still runs.
        mIlPassword.setFinishInputListener(new TextView.OnEditorActionListener() {
            // The anonymous listener has its own redirect field, so its index 0 is separate from
            // the outer class's index 0.
            public static RuntimeDirector m__m;

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (m__m != null && m__m.isRedirect(0)) {
                    return (boolean) m__m.invocationDispatch(0, this, new Object[]{v, actionId, event});
                }

                if (null != mListener) {
                    mListener.enterGame(mIlAccount.getText(), mIlPassword.getText());
                }
                return false;
            }
        });
        // This cast requires the params that InputLayout gives the password field to be
        // LinearLayout.LayoutParams; the requestLayout call makes the new top margin take effect.
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) mIlPassword.getLayoutParams();
        lp1.topMargin = com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(getContext(), 20.0F);
        mIlPassword.requestLayout();

        // Masks the typed characters, so the password is shown as dots instead of plain text.
        mIlPassword.getInput().setTransformationMethod(PasswordTransformationMethod.getInstance());
        ll.addView(mIlPassword);
        setInputGameRes(mIlPassword);

        // The row with the forget-password link and the optional register link sits between the
        // password field and the login button.
        ll.addView(createCenterView());

        MainStyleButton enterGameButton = new MainStyleButton(getContext());
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(80));
        lp2.topMargin = com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(getContext(), 36.0F);
        enterGameButton.setLayoutParams(lp2);
        enterGameButton.setText(CoordinatorUtils.INSTANCE.getElementById("Login.OverseaAccountLogin.LoginButton").getText());
        ll.addView(enterGameButton);
        // Setting ID_ENTER_GANME is what routes this button's click to enterGame in onClick.
        enterGameButton.setId(ID_ENTER_GANME);
        enterGameButton.setOnClickListener(this);

        // If btn.png is missing, the button keeps MainStyleButton's own background.
        Drawable btnBg = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("btn.png"));
        if (btnBg != null) {
            enterGameButton.setBackgroundDrawable(btnBg);
        }
        // castType returns null for empty data, so both a null result and an empty list mean there
        // are no alternative logins.
        List<MultipleLoginLayout> layouts = castType(MultipleLoginLayout.class, datas);
        if (null != layouts && layouts.size() > 0) {
            hasOtherLoginView = true;
        }
        if (hasOtherLoginView) {
            ll.addView(createDivider());
            ViewGroup v = createOtherLoginLayout(layouts);

            ll.addView(v);
        }
        // Each color string is parsed with StringUtils.str2Hex and applied as an int color;
        // missing or empty entries leave the defaults in place.
        if (null != gameResource) {
            String enterGameColor = gameResource.get("enterGameColor");
            if (!TextUtils.isEmpty(enterGameColor)) {
                enterGameButton.setTextColor((int) StringUtils.str2Hex(enterGameColor));
            }
            String cursorColor = gameResource.get("cursorColor");
            if (!TextUtils.isEmpty(cursorColor)) {
                mIlAccount.setCursorColor((int) StringUtils.str2Hex(cursorColor));
                mIlPassword.setCursorColor((int) StringUtils.str2Hex(cursorColor));
            }
        }

        // The column gets less bottom space when it ends with the alternative login row and more
        // when it ends at the login button.
        if (hasOtherLoginView) {
            lp.bottomMargin = getPx(24);
        } else {
            lp.bottomMargin = getPx(40);
        }
        return ll;
    }

    /**
     * Matching uses exact class equality rather than instanceof, so subclasses of clazz are
     * skipped; the result is null when datas is null or empty, and otherwise a list that may still
     * be empty.
     */
    private <T> List<T> castType(Class<T> clazz, Object... datas) {
        if (m__m != null && m__m.isRedirect(3)) {
            return (List<T>) m__m.invocationDispatch(3, this, new Object[]{clazz, datas});
        }
        List<T> list = null;
        if (null != datas && datas.length > 0) {
            list = new ArrayList<>();
            for (Object data : datas) {
                if (data.getClass().equals(clazz)) {
                    list.add((T) data);
                }
            }
        }
        return list;
    }

    /**
     * The forget-password link is pinned to the right edge; the register link, added only when
     * registration is not disabled in the init config, keeps the default left position and is
     * centered vertically.
     */
    private RelativeLayout createCenterView() {
        if (m__m != null && m__m.isRedirect(4)) {
            return (RelativeLayout) m__m.invocationDispatch(4, this, new Object[]{});
        }
        RelativeLayout centerView = new RelativeLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = getPx(15);
        centerView.setLayoutParams(lp);

        TextView startMMT = createForgetPwd();
        RelativeLayout.LayoutParams centerLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        centerLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        startMMT.setLayoutParams(centerLp);
        centerView.addView(startMMT);

        if (!SdkConfig.getInstance().getInitConfig().getDisableRegist()) {
            centerLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            LinearLayout quickerContainer = createRegister();

            RelativeLayout.LayoutParams quickerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            quickerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            quickerContainer.setLayoutParams(quickerLayoutParams);
            centerView.addView(quickerContainer);
        }
        return centerView;
    }

    /**
     * The register text is wrapped in a transparent LinearLayout, but the click listener sits on
     * the TextView, whose ID_REGISTER id routes the tap in onClick.
     */
    private LinearLayout createRegister() {
        if (m__m != null && m__m.isRedirect(5)) {
            return (LinearLayout) m__m.invocationDispatch(5, this, new Object[]{});
        }
        LinearLayout ll = new LinearLayout(getContext());
        ll.setBackgroundColor(0x00FFFFFF);
        String registerStr = CoordinatorUtils.INSTANCE.getElementById("Login.OverseaAccountLogin.RegisterButton").getText();

        TextView tv = new WordWrapTextView(getContext());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setText(registerStr);
        tv.setPadding(0, getPx(15), 0, getPx(15));
        tv.setLayoutParams(lp);           
        tv.setId(ID_REGISTER);
        tv.setTextColor(getClickableTextViewColor());
        // Sizes are given in raw pixels from getPx, so the system scaled-text setting does not
        // change them.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24));
        ll.addView(tv);
        tv.setOnClickListener(this);
        return ll;
    }

    /**
     * The forget-password link sizes its text with getDesignPx directly rather than getPx, and its
     * ID_FORGET_PWD id routes the tap in onClick.
     */
    private TextView createForgetPwd() {
        if (m__m != null && m__m.isRedirect(6)) {
            return (TextView) m__m.invocationDispatch(6, this, new Object[]{});
        }
        TextView startMMT = new WordWrapTextView(getContext());
        startMMT.setBackgroundColor(0x00FFFFFF);
        startMMT.setText(CoordinatorUtils.INSTANCE.getElementById("Login.OverseaAccountLogin.ForgetPasswordButton").getText());
        startMMT.setPadding(0, getPx(15), 0, getPx(15));
        startMMT.setId(ID_FORGET_PWD);
        startMMT.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(getContext(), 24.0F));
        startMMT.setTextColor(getClickableTextViewColor());
        startMMT.setOnClickListener(this);
        return startMMT;
    }

    /**
     * The default is 0xFF00B2FF for both states; registerColor overrides the normal color and
     * registerPressedColor the pressed one, which otherwise equals the normal color. The
     * forget-password and register links share this color list.
     */
    private ColorStateList getClickableTextViewColor() {
        if (m__m != null && m__m.isRedirect(7)) {
            return (ColorStateList) m__m.invocationDispatch(7, this, new Object[]{});
        }
        int color = 0xFF00B2FF;
        if (null != gameResource && null != gameResource.get("registerColor")) {
            color = (int) StringUtils.str2Hex(gameResource.get("registerColor"));
        }
        int pressColor = color;
        if (null != gameResource && null != gameResource.get("registerPressedColor")) {
            pressColor = (int) StringUtils.str2Hex(gameResource.get("registerPressedColor"));
        }

        // The pressed spec must come first, because ColorStateList uses the first spec that
        // matches the view state, and the empty spec matches any state.
        int[][] states = {{android.R.attr.state_pressed}, {}};
        int[] colors = {pressColor, color};

        ColorStateList colorStateList = new ColorStateList(states, colors);
        return colorStateList;
    }

    /**
     * Builds a horizontal row of a line, the "sign in with" text and a second line, placed above
     * the alternative login views.
     */
    private LinearLayout createDivider() {

        if (m__m != null && m__m.isRedirect(8)) {
            return (LinearLayout) m__m.invocationDispatch(8, this, new Object[]{});
        }
        LinearLayout ll = new LinearLayout(getContext());
        ll.setGravity(Gravity.CENTER_VERTICAL);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llLp.topMargin = getPx(30);
        ll.setLayoutParams(llLp);

        Context context = getContext();
        View leftDivider = createLineDivider(context);
        View rightDivider = createLineDivider(context);

        //create content
        TextView textView = new WordWrapTextView(context);
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLp.leftMargin = getPx(19);
        textLp.rightMargin = getPx(26);
        textView.setLayoutParams(textLp);
        // The text defaults to 0xFFCCCCCC and the lines to 0xFFE6E6E6; a signInWithColor entry
        // overrides both with the same value.
        int lineColor = 0xFFCCCCCC;
        if (null != gameResource && null != gameResource.get("signInWithColor")) {
            lineColor = (int) StringUtils.str2Hex(gameResource.get("signInWithColor"));
        }
        textView.setTextColor(lineColor);
        textView.setText(OSTools.getString("sign_in_with"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(context, 18.0F));
        ll.addView(leftDivider);
        ll.addView(textView);
        ll.addView(rightDivider);
        return ll;
    }

    private View createLineDivider(Context context) {
        if (m__m != null && m__m.isRedirect(9)) {
            return (View) m__m.invocationDispatch(9, this, new Object[]{context});
        }
        View divider = new View(context);
        // The line is getPx(2) thick, and its weight of 1 means any spare width in the row is
        // split equally between the two lines.
        LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getPx(2), 1.0f);
        divider.setLayoutParams(dividerLp);
        int lineColor = 0xFFE6E6E6;
        if (null != gameResource && null != gameResource.get("signInWithColor")) {
            lineColor = (int) StringUtils.str2Hex(gameResource.get("signInWithColor"));
        }
        divider.setBackgroundColor(lineColor);
        return divider;
    }

    /**
     * Arranges the alternative login views by count: a single view is centered, two views are each
     * centered in one of two equal-weight halves, and three or more use the first three, placed
     * left, center and right. Each view gets new layout params that replace any it had.
     */
    private ViewGroup createOtherLoginLayout(List<MultipleLoginLayout> layouts) {
        if (m__m != null && m__m.isRedirect(10)) {
            return (ViewGroup) m__m.invocationDispatch(10, this, new Object[]{layouts});
        }
        ViewGroup otherLoginLayout;
        int layoutSize = layouts.size();
        if (layoutSize == 1) {
            otherLoginLayout = new RelativeLayout(getContext());

            RelativeLayout.LayoutParams otherLoginLp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            otherLoginLp1.topMargin = getPx(35);
            otherLoginLayout.setLayoutParams(otherLoginLp1);

            MultipleLoginLayout multipleLoginLayout = layouts.get(0);
            RelativeLayout.LayoutParams mllLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mllLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            multipleLoginLayout.setLayoutParams(mllLp);
            otherLoginLayout.addView(multipleLoginLayout);
        } else if (layoutSize == 2) {
            otherLoginLayout = new LinearLayout(getContext());
            ((LinearLayout) otherLoginLayout).setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams otherLoginLp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            otherLoginLp2.topMargin = getPx(35);
            otherLoginLayout.setLayoutParams(otherLoginLp2);

            for (final MultipleLoginLayout multipleLoginLayout : layouts) {
                LinearLayout.LayoutParams mllLp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                RelativeLayout relativeLayout = new RelativeLayout(getContext());
                mllLp1.weight = 1f;
                relativeLayout.setLayoutParams(mllLp1);
                RelativeLayout.LayoutParams reLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                reLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                multipleLoginLayout.setLayoutParams(reLp);
                relativeLayout.addView(multipleLoginLayout);
                otherLoginLayout.addView(relativeLayout);
            }
        } else {
            otherLoginLayout = new RelativeLayout(getContext());

            RelativeLayout.LayoutParams otherLoginLp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            otherLoginLp3.topMargin = getPx(35);
            otherLoginLayout.setLayoutParams(otherLoginLp3);

            // Only indices 0 to 2 are placed, so any entries after the third are never added to
            // the layout.
            for (int i = 0; i < 3; i++) {
                MultipleLoginLayout multipleLoginLayout = layouts.get(i);
                RelativeLayout.LayoutParams mllLp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                if (i == 0) {
                    mllLp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else if (i == 1) {
                    mllLp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                } else {
                    mllLp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }

                multipleLoginLayout.setLayoutParams(mllLp1);
                otherLoginLayout.addView(multipleLoginLayout);
            }
        }

        return otherLoginLayout;
    }

    /**
     * With no listener set, the click is only logged as a warning and dropped; an ID that matches
     * none of the cases has no effect.
     */
    @Override
    public void onClick(View v) {
        if (m__m != null && m__m.isRedirect(11)) {
            m__m.invocationDispatch(11, this, new Object[]{v});
            return;
        }
        int id = v.getId();
        if (null == mListener) {
            LogUtils.w("Listener is null when click startMMT or forget password,and the id is " + id);
            return;
        }
        switch (id) {
            case ID_ENTER_GANME:
                mListener.enterGame(mIlAccount.getText(), mIlPassword.getText());
                break;
            case ID_FORGET_PWD:
                mListener.forgetPwd();
                break;
            case ID_REGISTER:
                mListener.register();
                break;
        }
    }


	/**
	 * Builds a centered row with a 50 by 50 guest icon and the fast_game string at 12 sp; unlike
	 * the other builders, it reads nothing from gameResource.
	 */
	private View createBottomView() {
        if (m__m != null && m__m.isRedirect(12)) {
            return (View) m__m.invocationDispatch(12, this, new Object[]{});
        }
        RelativeLayout bottomView = new RelativeLayout(getContext());
        LinearLayout.LayoutParams bottomLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomLp.topMargin = getPx(25);
        bottomView.setLayoutParams(bottomLp);

        LinearLayout layout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams rLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setPadding(0, getPx(15), 0, getPx(15));
        layout.setLayoutParams(rLP);
        // The rule is added to rLP after it has been set on the layout; it still applies because
        // the view holds this same params object and is measured later, and the gravity and margin
        // changes below work the same way.
        rLP.addRule(RelativeLayout.CENTER_IN_PARENT);

        ImageView v = new ImageView(getContext());
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(getPx(50), getPx(50));
        v.setLayoutParams(vlp);
        v.setBackgroundDrawable(DrawableUtils.getDrawable(getContext(), Icon.getIconPath("sdk/image/mdkos/normal/select_guest.png")));
        layout.addView(v);
     
        TextView guestLogin = new WordWrapTextView(getContext());

        guestLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        guestLogin.setTextColor(0xFF333333);
        guestLogin.setText(OSTools.getString("fast_game"));
        guestLogin.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        guestLogin.setLayoutParams(lp);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = getPx(16);
        layout.addView(guestLogin);


        bottomView.addView(layout);
        return bottomView;
    }
    /**
     * Styling applies only when gameResource exists. In that case the input_bg background, when it
     * loads, and the clear icon are always set, while hint color, text color and text size are
     * applied one by one for each non-empty entry.
     */
    private void setInputGameRes(InputLayout il) {
    	if (m__m != null && m__m.isRedirect(13)) {
            m__m.invocationDispatch(13, this, new Object[]{il});
            return;
        }
    	if (null != gameResource) {
            Drawable bg = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("input_bg.9.png"));
            if (null != bg) {
                il.setBackground(bg);
            }

            String inputHintColor = gameResource.get("inputHintColor");
            if (!TextUtils.isEmpty(inputHintColor)) {
                il.setHintColor((int) StringUtils.str2Hex(inputHintColor));
            }
            String inputTextColor = gameResource.get("inputTextColor");
            if (!TextUtils.isEmpty(inputTextColor)) {
                il.setTextColor((int) StringUtils.str2Hex(inputTextColor));
            }
            String size = gameResource.get("inputTextSize");
            if (!TextUtils.isEmpty(size)) {
                // inputTextSize must be an integer string: "28" becomes getPx(28), but a
                // non-numeric value makes Integer.parseInt throw NumberFormatException out of
                // getContentView.
                il.setTextSize(getPx(Integer.parseInt(size)));
            }
            il.setClearImage(Icon.getIconPath("sdk/image/mdkos/normal/clear.png"));
        }
    }
}
