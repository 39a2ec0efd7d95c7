/*
 * Builds a white, rounded, vertically stacked card in code, scaling every design size to the
 * screen through getPx. The constructor adds a title if one is given, then the message, a
 * full-width button and a hint if one is given. The short constructor leaves out title and hint; a
 * null listener leaves its view doing nothing on click.
 */
package com.landaren.combo.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.ScreenUtils;

/** Content of OneButtonDialog: optional title row, a message, one button and an optional hint. */
public class OneButtonDialogView extends LinearLayout {

    public interface OnClickListener {
        void onClick();
    }

    public interface OnTitleClickListener {
        void onClick(View view, int index);
    }

    public OneButtonDialogView(Context context, OnClickListener listener, String btnName, String content) {
        this(context, listener, null, btnName, content, null, null);
    }

    public OneButtonDialogView(Context context, final OnClickListener listener, final OnTitleClickListener titleListener,
                               String btnName, String content, String titleTxt, String hotLineHint) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = getPx(30);
        setPadding(pad, pad, pad, pad);
        setBackground(new RoundCorner(Color.WHITE, getPx(4)));
        setMinimumWidth(ScreenUtils.getLayoutWidth(context));

        if (!TextUtils.isEmpty(titleTxt)) {
            TextView title = text(context, titleTxt, 28);
            if (titleListener != null) {
                // The title reports itself as index 0 and is clickable only when a title listener
                // is given.
                title.setOnClickListener(v -> titleListener.onClick(v, 0));
            }
            addView(title);
        }
        addView(text(context, content, 26));

        Button button = new Button(context);
        button.setText(btnName);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(26));
        // With a null listener the button stays clickable but does nothing.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick();
            }
        });
        // The button is 80 design px high and sits 30 design px below the message.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, getPx(80));
        lp.topMargin = getPx(30);
        addView(button, lp);

        if (!TextUtils.isEmpty(hotLineHint)) {
            addView(text(context, hotLineHint, 22));
        }
    }

    /**
     * Shared style of title, message and hint: dark grey centered text in design-px sizes with 10
     * design px of vertical padding.
     */
    private TextView text(Context context, String value, int size) {
        TextView tv = new TextView(context);
        tv.setText(value);
        tv.setTextColor(0xFF333333);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(size));
        tv.setPadding(0, getPx(10), 0, getPx(10));
        return tv;
    }

    /**
     * Converts a size in design px to real px through ScreenUtils, so every size here follows the
     * screen.
     */
    private int getPx(int designPx) {
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }
}
