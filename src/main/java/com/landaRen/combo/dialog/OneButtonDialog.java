/*
 * Shows an AlertDialog whose whole content is a OneButtonDialogView built at construction from a
 * button label and message text. A second form also takes a title listener, a title text and a
 * hint. Each method first checks the static m__m: when it is set and isRedirect returns true for
 * that method's index, the arguments go to invocationDispatch and the body is skipped.
 */
package com.landaren.combo.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.torvinor.support.base.utils.WindowUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaren.combo.views.OneButtonDialogView;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class OneButtonDialog extends AlertDialog {

    // Runtime Director
    public static RuntimeDirector m__m;

    /**
     * init builds this during construction and onCreate installs it as the content view, so it
     * exists before the dialog is shown. A redirected init does not assign it in this class.
     */
    public OneButtonDialogView mLayout;

    public OneButtonDialog(Context context, OneButtonDialogView.OnClickListener listener, String btnName, String content) {
        super(context);
        init(context, listener, btnName, content);
    }

    public OneButtonDialog(Context context,
                           OneButtonDialogView.OnClickListener listener,
                           OneButtonDialogView.OnTitleClickListener titleListener, String btnName, String content,
                           String hotLine, String hotLineHint) {
        super(context);
        // The hotLine argument arrives in init as titleTxt and is passed to OneButtonDialogView in
        // that position.
        init(context, listener, titleListener, btnName, content, hotLine, hotLineHint);
    }

    private void init(Context context, OneButtonDialogView.OnClickListener listener, String btnName, String content) {
        RuntimeDirector m__m = OneButtonDialog.m__m;
        // Indices 0 to 3 each belong to one method here, so redirecting one method leaves the
        // others running their own bodies.
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, context, listener, btnName, content);
            return;
        }
        mLayout = new OneButtonDialogView(context, listener, btnName, content);
    }

    private void init(Context context,
                      OneButtonDialogView.OnClickListener listener,
                      OneButtonDialogView.OnTitleClickListener titleListener, String btnName,
                      String content, String titleTxt, String hotLineHint) {
        RuntimeDirector m__m = OneButtonDialog.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, context, listener, titleListener, btnName, content, titleTxt, hotLineHint);
            return;
        }
        mLayout = new OneButtonDialogView(context, listener, titleListener, btnName, content, titleTxt, hotLineHint);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        RuntimeDirector m__m = OneButtonDialog.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, this, savedInstanceState);
            return;
        }
        super.onCreate(savedInstanceState);
        Window self = this.getWindow();
        setContentView(mLayout);
        WindowUtils.INSTANCE.onWindowCreate(self);
        // Touching outside the dialog does not dismiss it, but setCancelable(true) still lets the
        // back key cancel it.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    private int getPx(int designPx) {
        RuntimeDirector m__m = OneButtonDialog.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            return (int) m__m.invocationDispatch(3, this, designPx);
        }
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }
}
