package com.dalvivex.sdk.platform.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvivex.sdk.platform.common.utils.ScreenUtils;
import com.landaRen.support.utils.DrawableUtils;

/**
 * The frame of an account page: a centred card ("parent", the SDK's layout width) holding the
 * page's content (getContentView, given the constructor's extra values), with an optional back
 * button (top left) and close button or icon in its place (top right).
 */
public abstract class SimpleLayout extends RelativeLayout {
    public RelativeLayout parent;
    public TextView backButton;
    public TextView closeButton;
    public ImageView rightIcon;

    public SimpleLayout(Context context) {
        this(context, false, false, ScreenUtils.getLayoutWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT, new Object[0]);
    }

    public SimpleLayout(Context context, boolean backable, int height, Object... exts) {
        this(context, backable, false, ScreenUtils.getLayoutWidth(context), height, exts);
    }

    /** The extra values given as a list (the login options): each element is one value. */
    public SimpleLayout(Context context, boolean backable, int height, java.util.List<?> exts) {
        this(context, backable, height, exts.toArray());
    }

    public SimpleLayout(Context context, boolean backable, int width, int height, Object... exts) {
        this(context, backable, false, width, height, exts);
    }

    public SimpleLayout(Context context, boolean backable, boolean closeable, int height, Object... exts) {
        this(context, backable, closeable, ScreenUtils.getLayoutWidth(context), height, exts);
    }

    /** skippable: the page offers its own skip; nothing more is drawn here for it. */
    public SimpleLayout(Context context, boolean backable, boolean closeable, boolean skippable, int height) {
        this(context, backable, closeable, ScreenUtils.getLayoutWidth(context), height, new Object[0]);
    }

    /** rightIconPath: an icon (help) in the close button's place, with its listener; iconWidth x iconHeight design px. */
    public SimpleLayout(Context context, boolean backable, String rightIconPath, int iconWidth, int iconHeight, Object... exts) {
        this(context, backable, rightIconPath == null, ScreenUtils.getLayoutWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT, exts);
        if (rightIconPath != null) {
            rightIcon = new ImageView(context);
            rightIcon.setImageDrawable(DrawableUtils.getDrawable(context, rightIconPath, getPx(iconWidth), getPx(iconHeight)));
            // what the icon shows, for a screen reader
            rightIcon.setContentDescription("?");
            LayoutParams params = new LayoutParams(getPx(iconWidth), getPx(iconHeight));
            params.addRule(ALIGN_PARENT_TOP);
            params.addRule(ALIGN_PARENT_RIGHT);
            params.topMargin = getPx(20);
            parent.addView(rightIcon, params);
        }
    }

    private SimpleLayout(Context context, boolean backable, boolean closeable, int width, int height, Object[] exts) {
        super(context);
        parent = new RelativeLayout(context);
        LayoutParams params = new LayoutParams(width, height);
        params.addRule(CENTER_IN_PARENT);
        addView(parent, params);
        View content = getContentView(exts);
        if (content != null) {
            parent.addView(content);
        }
        if (backable) {
            backButton = corner("\u2039", ALIGN_PARENT_LEFT);
            backButton.setOnClickListener(v -> {
                if (getContext() instanceof Activity) ((Activity) getContext()).onBackPressed();
            });
        }
        if (closeable) {
            closeButton = corner("\u00D7", ALIGN_PARENT_RIGHT);
            closeButton.setOnClickListener(v -> {
                if (getContext() instanceof Activity) ((Activity) getContext()).finish();
            });
        }
    }

    private TextView corner(String text, int rule) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.GRAY);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(44));
        view.setPadding(getPx(20), getPx(10), getPx(20), getPx(10));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(rule);
        params.addRule(ALIGN_PARENT_TOP);
        parent.addView(view, params);
        return view;
    }

    /** The page's content; pages that take no extra values override the no-argument form. */
    public View getContentView(Object... exts) {
        return getContentView();
    }

    public View getContentView() {
        return new View(getContext());
    }

    public void setCloseOnClickListener(OnClickListener listener) {
        if (closeButton != null) closeButton.setOnClickListener(listener);
        if (rightIcon != null) rightIcon.setOnClickListener(listener);
    }

    public void setBackOnClickListener(OnClickListener listener) {
        if (backButton != null) backButton.setOnClickListener(listener);
    }

    protected int getPx(int designPx) {
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }
}
