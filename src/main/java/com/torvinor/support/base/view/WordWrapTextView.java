package com.torvinor.support.base.view;

import android.content.Context;
import android.text.Layout;
import android.widget.TextView;

/** A TextView that wraps at any character, so long words and CJK text fill each line. */
public class WordWrapTextView extends TextView {
    public WordWrapTextView(Context context) {
        super(context);
        setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
        setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
    }
}
