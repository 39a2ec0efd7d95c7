/*
 * Builds an input row in code: a horizontal layout whose type constant picks one of five
 * arrangements around a single-line EditText and a clear button, such as an area-code label, a
 * divider, a countdown label, a notice label or a password eye toggle. A TextWatcher and a focus
 * listener share the clear button's state, showing it only while the field is focused and holds
 * text. For the code type, a Handler runs a self-rescheduling countdown once per second through
 * the shared time field, then restores the label and notifies OnTimeFinishListener. Keys in the
 * SdkConfig "all" resource map override the cursor colour and the divider's colour and width, and
 * detaching the view drops pending ticks.
 */
package com.dalvivex.sdk.platform.common.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvinor.support.base.view.WordWrapTextView;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.StringUtils;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.common.utils.ScreenUtils;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.constants.Icon;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * 输入框视图布局
 *
 */
public class InputLayout extends LinearLayout {

    /**
     * These constants are passed to init, which picks the assemble method; any other value still
     * creates etInput and ivClear but adds no child views, so the row stays empty.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_CODE = 2;
    public static final int TYPE_NOTICE = 3;
    public static final int TYPE_PASSWORD = 4;

    /**
     * tvCode and mTimeHandler are set only by assembleCode, so for every other type they stay
     * null, which is why the public methods check them first.
     */
    public TextView tvCode;
    public EditText etInput;
    public ImageView ivClear;
    /**
     * Holds the divider from the latest getIntervalView call; only the phone and code layouts
     * create one.
     */
    public View intervalView;
    public OnTimeFinishListener mTimeFinishListener;
    /**
     * Seconds remaining; it equals MAX_TIME while idle, and the handler decrements it on each tick
     * and puts it back to MAX_TIME when the countdown ends.
     */
    public int time = 60;
    public Handler mTimeHandler;
    public static final int MAX_TIME = 60;

    public InputLayout(Context context, int type) {
        super(context);
        init(type , null ,null, -1);
    }

    public InputLayout(Context context, int type, String content) {
        super(context);
        init(type , content ,null, -1);
    }

    public InputLayout(Context context, int type, String content, String notice) {
        super(context);
        init(type , content ,notice, -1);
    }

    public InputLayout(Context context, int type, String content, int imeOptions) {
        super(context);
        init(type , content ,null, imeOptions);
    }

    /**
     * text must not be null, because its length is used to place the cursor at the end.
     */
    public void setText(String text) {
        if (etInput != null) {
            etInput.setText(text);
            etInput.setSelection(text.length());
        }
    }

    public EditText getInput() {
        return etInput;
    }

    /**
     * True from the first processed tick until the reset; since startTiming only queues a message,
     * this still returns false right after startTiming until that message runs.
     */
    public boolean isOnTime() {
        return time != MAX_TIME;
    }

    public String getText() {
        String result = "";
        if (etInput != null) {
            result = etInput.getText().toString() ;
        }
        return result;
    }

    /**
     * Replaces the whole filter array, so it also drops the 11- or 6-character limit that the
     * phone and code layouts install.
     */
    public void setMaxLength(int length) {
        if (etInput != null) {
            InputFilter[] filters = {
                    new InputFilter.LengthFilter(length)
            };
            etInput.setFilters(filters);
        }
    }

    public void setCodeClickListener(OnClickListener listener) {
        if (tvCode != null) {
            tvCode.setOnClickListener(listener);
        }
    }

    /**
     * Sends a message with arg1 and arg2 both 0, so the handler falls back to its default grey
     * while counting and to blue at the end; the label stays unclickable until the handler
     * re-enables it.
     */
    public void startTiming() {
        if (mTimeHandler != null) {
            mTimeHandler.sendEmptyMessage(0);
        }
        if (tvCode != null) {
            tvCode.setClickable(false);
        }
    }

    /**
     * A colorCodeTime of 0 first tries the "codeTimeColor" style key, parsed with str2Hex; if that
     * key is absent it stays 0 and the handler uses grey. Both colours ride in arg1 and arg2 and
     * are copied into each rescheduled message.
     */
    public void startTiming(int colorCodeTime, int colorFinishInput) {
        if (mTimeHandler != null) {
            Message message = Message.obtain();
            message.what = 0;
            message.arg1 = colorCodeTime;
            if (colorCodeTime == 0) {
                Map<String, String> styleMap = SdkConfig.getInstance().getCurrentGameResource("all");
                if (styleMap.containsKey("codeTimeColor")) {
                    message.arg1 = (int) StringUtils.str2Hex(styleMap.get("codeTimeColor"));
                }
            }
            message.arg2 = colorFinishInput;
            mTimeHandler.sendMessage(message);
        }
        if (tvCode != null) {
            tvCode.setClickable(false);
        }
    }

    public void setInputType(int inputType) {
        if (etInput != null) {
            etInput.setInputType(inputType);
        }
    }

    public void setFinishInputListener(TextView.OnEditorActionListener listener) {
        if (etInput != null) {
            etInput.setOnEditorActionListener(listener);
        }
    }

    /**
     * Adds a watcher alongside the internal textWatcher rather than replacing it, so the
     * clear-button logic keeps working.
     */
    public void setInputListener(TextWatcher listener) {
        if (etInput != null) {
            etInput.addTextChangedListener(listener);
        }
    }

    public void setTimeFinishListener(OnTimeFinishListener listener) {
        mTimeFinishListener = listener;
    }

    public void setHintColor(int intColor) {
        if (etInput != null) {
            etInput.setHintTextColor(intColor);
        }
    }

    public void setTextColor(int intColor) {
        if (etInput != null) {
            etInput.setTextColor(intColor);
        }
    }

    /**
     * The size is taken as raw pixels, not sp, matching the 28 design-px default set in createEt.
     */
    public void setTextSize(int intSize) {
        if (etInput != null) {
            etInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, intSize);
        }
    }

    /**
     * Loading is posted to ivClear's queue, so the icon changes later rather than during this
     * call; if loading fails the current icon stays and a warning is logged.
     */
    public void setClearImage(final String path) {
        if (ivClear != null) {
            ivClear.post(new Runnable() {
                @Override
                public void run() {
                    Drawable clear = DrawableUtils.getDrawable(getContext(), path, getPx(24), getPx(24));
                    if (clear != null) {
                        ivClear.setImageDrawable(clear);
                    } else {
                        LogUtils.w("clear is null!");
                    }
                }
            });
        }
    }

    public TextView getTvCode() {
        return tvCode;
    }

    public void setCursorColor(int intCursorColor) {
        if (etInput != null) {
            setCursorDrawableColor(etInput, intCursorColor);
        }
    }

    private void init(int type , String content ,String notice, int imeOptions) {
        DrawableUtils.getNineDrawable(this.getContext(), Icon.getIconPath("sdk/image/mdkos/normal/input_bg.9.png"));
        // Rounded-corner background built from design-px radius 5 and stroke 2 with a light grey
        // colour.
        this.setBackgroundDrawable(new RoundCorner(getPx(5), getPx(2), 0xFFE6E6E6));

        // Full width and 80 design px tall; children use MATCH_PARENT height, so they all share
        // this height.
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getPx(80)));
        // Both views must exist before the switch, because each assemble method adds them and the
        // listeners below refer to them.
        etInput = createEt(content);
        ivClear = createClear();

        etInput.addTextChangedListener(textWatcher); //监听输入
        etInput.setOnFocusChangeListener(focusChangeListener); //输入框获取焦点监听
        // Default cursor tint; the cursorColor style value applied at the end of init overrides it
        // when present.
        setCursorDrawableColor(etInput, 0xFF00C3FF); //默认光标颜色 

        switch (type) {
            case TYPE_NONE:
                assembleNone();
                break;
            case TYPE_PHONE:
                assemblePhone();
                break;
            case TYPE_CODE:
                assembleCode();
                break;
            case TYPE_NOTICE:
                assembleNotice(notice);
                break;
            case TYPE_PASSWORD:
                assemblePassword();
                break;
            default:
                break;
        }

        // -1 means keep the EditText's default IME options; they are set after assembling so the
        // layout code cannot overwrite them.
        if(imeOptions != -1) {
            etInput.setImeOptions(imeOptions);
        }

        // The clear button starts hidden and unclickable; only the watcher and focus listener
        // reveal it.
        ivClear.setVisibility(INVISIBLE);
        ivClear.setClickable(false);

        //cursor color set
        Map<String, String> styleMap = SdkConfig.getInstance().getCurrentGameResource("all");
        // Applied only when the key holds a non-empty string; the hex text is converted by str2Hex
        // and cast to an int colour.
        if (!TextUtils.isEmpty(styleMap.get("cursorColor"))) {
            this.setCursorColor((int) StringUtils.str2Hex(styleMap.get("cursorColor")));
        }
    }

    private void assembleNone() {
        // Field widths are fixed design-px values per type: 514 here, 428 phone, 321 code, 364
        // notice, 471 password.
        LayoutParams paramsEt = new LayoutParams(getPx(514), LayoutParams.MATCH_PARENT);
        etInput.setLayoutParams(paramsEt);
        etInput.setPadding(ScreenUtils.getDesignPx(getContext(), 22), 0, 0, 0);
        this.addView(etInput);
        this.addView(ivClear);
    }

    /**
     * Phone layout: fixed "+86" label, divider, then a number-only field limited to 11 characters.
     */
    private void assemblePhone() {
        TextView tvAreaCode = new WordWrapTextView(this.getContext());
        LayoutParams paramsTv = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tvAreaCode.setText("+86");
        tvAreaCode.setGravity(Gravity.CENTER);
        tvAreaCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(), 28));
        tvAreaCode.setTextColor(0xFF333333);
        tvAreaCode.setPadding(ScreenUtils.getDesignPx(getContext(), 20), 0, ScreenUtils.getDesignPx(getContext(), 20), 0);
        tvAreaCode.setLayoutParams(paramsTv);
        this.addView(tvAreaCode);
        this.addView(getIntervalView());

        LayoutParams paramsEt = new LayoutParams(getPx(428), LayoutParams.MATCH_PARENT);
        etInput.setLayoutParams(paramsEt);
        etInput.setPadding(getPx(20), 0, 0, 0);
        etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] filters = {
                new InputFilter.LengthFilter(11)
        };
        etInput.setFilters(filters);

        this.addView(etInput);
        this.addView(ivClear);
    }

    private void assembleCode() {
        // 初始化 Handle
        mTimeHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Post-decrement shows the value before lowering it: starting at 60 the ticks show
                // 60s down to 1s; on the tick that shows 0s, time becomes -1 and the same call
                // replaces the label with the re-get text.
                tvCode.setText(time-- + "s");
                if (time >= 0) {
                    if (msg.arg1 != 0) {
                        tvCode.setTextColor(msg.arg1);
                    } else {
                        tvCode.setTextColor(0xFF999999);
                    }
                    Message message = Message.obtain();
                    message.what = 0;
                    message.arg1 = msg.arg1;
                    message.arg2 = msg.arg2;
                    mTimeHandler.sendMessageDelayed(message, 1000);
                } else {
                    time = MAX_TIME;
                    tvCode.setText(OSTools.getString("input_re_get_code"));
                    if (msg.arg2 != 0) {
                        tvCode.setTextColor(msg.arg2);
                    } else {
                        tvCode.setTextColor(0xFF00C3FF);
                    }
                    tvCode.setClickable(true);
                    if (mTimeFinishListener != null) {
                        mTimeFinishListener.onFinish();
                    }
                }
                // Returning false lets Handler.handleMessage run as well, which does nothing for a
                // plain Handler.
                return false;
            }
        });

        LayoutParams paramsEt = new LayoutParams(getPx(321), LayoutParams.MATCH_PARENT);
        etInput.setLayoutParams(paramsEt);
        etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] filters = {
                new InputFilter.LengthFilter(6)
        };
        etInput.setFilters(filters);
        etInput.setPadding(getPx(20), 0, 0, 0);

        this.addView(etInput);
        this.addView(ivClear);
        this.addView(getIntervalView());

        tvCode = new WordWrapTextView(this.getContext());
        // MATCH_PARENT width makes the code label take whatever width the fixed-width field, clear
        // button and divider leave.
        LayoutParams paramsTv = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The 28 design-px size is converted to sp because this view's size is set in SP units.
        tvCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, com.landaRen.support.utils.ScreenUtils.px2sp(this.getContext(), getPx(28)));
        tvCode.setTextColor(0xFF999999);
        tvCode.setGravity(Gravity.CENTER);
        tvCode.setText(OSTools.getString("input_get_code"));
        tvCode.setLayoutParams(paramsTv);
        this.addView(tvCode);
    }

    /**
     * Notice layout: a 128-wide label with the given text, then the field and clear button.
     */
    private void assembleNotice(String notice) {
        TextView tvNotice = new WordWrapTextView(this.getContext());
        LayoutParams paramsNotice = new LayoutParams(getPx(128), LayoutParams.MATCH_PARENT);
        tvNotice.setGravity(Gravity.CENTER);
        tvNotice.setText(notice);
        tvNotice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
        tvNotice.setTextColor(0xFF666666);
        tvNotice.setLayoutParams(paramsNotice);
        this.addView(tvNotice);

        LayoutParams paramsEt = new LayoutParams(
                getPx(364),
                LayoutParams.MATCH_PARENT);
        etInput.setLayoutParams(paramsEt);
        // Setting the margin after setLayoutParams still works because the view keeps this same
        // params object and is added only afterwards.
        paramsEt.leftMargin = getPx(30);
        this.addView(etInput);
        this.addView(ivClear);
    }

    /**
     * Password layout: field, a clear button narrowed to 64 design px, then an eye toggle of the
     * same width.
     */
    private void assemblePassword() {
        LayoutParams paramsEt = new LayoutParams(getPx(471), LayoutParams.MATCH_PARENT);
        etInput.setLayoutParams(paramsEt);
        etInput.setPadding(ScreenUtils.getDesignPx(getContext(), 20), 0, 0, 0);
        this.addView(etInput);
        // createClear has already set layout params, so getLayoutParams is not null here.
        ivClear.getLayoutParams().width = getPx(64);
        this.addView(ivClear);

        final ImageView iv = new ImageView(getContext());
        LayoutParams paramsIv = new LayoutParams(getPx(64), LayoutParams.MATCH_PARENT);
        Drawable stateNormal = DrawableUtils.getDrawable(getContext(), "sdk/image/mdkos/normal/eyes_close.png", getPx(26), getPx(13));
        Drawable stateSelected = DrawableUtils.getDrawable(getContext(), "sdk/image/mdkos/normal/eyes_open.png", getPx(26), getPx(21));
        iv.setImageDrawable(DrawableUtils.newSelectedDrawable(stateNormal, stateSelected));
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iv.setLayoutParams(paramsIv);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selected means the open-eye image and visible text; unselected switches to
                // masked password input.
                iv.setSelected(!iv.isSelected());
                if (iv.isSelected()) {
                    etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Moves the cursor back to the end after the input type changes.
                etInput.setSelection(etInput.getText().length());

            }
        });
        // Starts selected without calling the click listener, so the field keeps its default plain
        // input type until the first tap.
        iv.setSelected(true);
        this.addView(iv);
    }

    /**
     * Divider of 32 design px height and 1 design px width by default, or the width parsed from
     * "inputLineWidth" with 1 passed as the fallback; colour defaults to light grey unless
     * "lineColor" is set.
     */
    private View getIntervalView() {
        intervalView = new View(this.getContext());
        LayoutParams params;
        Map<String, String> styleMap = SdkConfig.getInstance().getCurrentGameResource("all");
        int intLine = 1;
        if (styleMap.containsKey("inputLineWidth")) {
            intLine = OSTools.string2IntSafely(styleMap.get("inputLineWidth"), 1);
        }
        params = new LayoutParams(com.landaRen.support.utils.ScreenUtils.getDesignPx(this.getContext(), intLine),
                com.landaRen.support.utils.ScreenUtils.getDesignPx(this.getContext(), 32.0F));

        intervalView.setBackgroundColor(0xFFEDEDED);
        if(styleMap.containsKey("lineColor")){
            intervalView.setBackgroundColor((int) StringUtils.str2Hex(styleMap.get("lineColor")));
        }
        params.gravity = Gravity.CENTER_VERTICAL;
        intervalView.setLayoutParams(params);
        return intervalView;
    }

    /**
     * Only the divider from the latest getIntervalView call is recoloured; types without a divider
     * ignore the call.
     */
    public void setIntervalViewColor(int intColor){
        if(intervalView != null){
            intervalView.setBackgroundColor(intColor);
        }
    }

    private EditText createEt(String text) {
        EditText et = new EditText(this.getContext());
        // The content string becomes the hint, not the text.
        et.setHint(text);
        et.setSingleLine();
        // Removing the EditText background lets the row's rounded background show through.
        et.setBackgroundDrawable(null);
        et.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
        et.setTextColor(0xFF333333);
        et.setHintTextColor(0xFFCCCCCC);

        return et;
    }

    private ImageView createClear() {
        ImageView clear = new ImageView(this.getContext());
        // The icon is 24 design px, centred in an 85-wide, full-height view so the tap area is
        // larger than the image.
        int size = getPx(24);
        LayoutParams params = new LayoutParams(
                getPx(85),
                LayoutParams.MATCH_PARENT);
        clear.setImageDrawable(DrawableUtils.getDrawable(getContext(), "sdk/image/mdkos/normal/clear.png", size, size));
        clear.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        clear.setLayoutParams(params);

        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etInput != null) {
                    // Emptying the field also fires onTextChanged, which hides the clear button
                    // again.
                    etInput.setText("");
                }
            }
        });
        return clear;
    }

    /**
     * 输入监听器
     */
    public TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            // Empty text always hides the button; text shows it only while the field has focus, so
            // changes made while it is unfocused keep it hidden.
            if (TextUtils.isEmpty(s)) {
                ivClear.setVisibility(View.INVISIBLE);
                ivClear.setClickable(false);
            } else {
                if(etInput.isFocused()) {
                    ivClear.setVisibility(View.VISIBLE);
                    ivClear.setClickable(true);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * focus change listener
     */
    public OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean focus) {
            // Losing focus hides the button even when text remains; regaining focus shows it again
            // only if there is text.
            if (!focus) {
                ivClear.setVisibility(View.INVISIBLE);
                ivClear.setClickable(false);
            } else {
                if (!TextUtils.isEmpty(etInput.getText())) {
                    ivClear.setVisibility(View.VISIBLE);
                    ivClear.setClickable(true);
                }
            }
        }
    };

    /**
     * Tints the cursor by reading TextView's private cursor resource and editor through reflection
     * and writing a two-entry drawable array in which both slots share one tinted instance; any
     * failure, such as a missing field, is swallowed and leaves the cursor unchanged.
     */
    private void setCursorDrawableColor(EditText editText, int color) {
        try {
            Field f1 = TextView.class.getDeclaredField("mCursorDrawableRes");
            f1.setAccessible(true);
            int mCursorDrawableRes = f1.getInt(editText);

            Field f2 = TextView.class.getDeclaredField("mEditor");
            f2.setAccessible(true);
            Object editor = f2.get(editText);

            Field f3 = editor.getClass().getDeclaredField("mCursorDrawable");
            f3.setAccessible(true);
            Drawable[] drawables = new Drawable[2];
            drawables[0] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[1] = drawables[0];
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            f3.set(editor, drawables);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Converts a design-px value to screen pixels through ScreenUtils; every size in this class
     * goes through it.
     */
    private int getPx(int px){
        return ScreenUtils.getDesignPx(getContext(), px);
    }

    public interface OnTimeFinishListener {
        void onFinish();
    }

    /**
     * Removes pending tick messages and clears the handler, so a later startTiming only disables
     * the label; time is not reset, so isOnTime stays true if the view is detached mid-countdown.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTimeHandler != null) {
            mTimeHandler.removeMessages(0);
            mTimeHandler = null;
        }
    }
}
