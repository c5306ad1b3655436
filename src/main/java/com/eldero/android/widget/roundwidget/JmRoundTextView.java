package com.eldero.android.widget.roundwidget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text view whose rounded corners come from its background drawable in the layout. */
public class JmRoundTextView extends AppCompatTextView {

    public JmRoundTextView(Context context) {
        super(context);
    }

    public JmRoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JmRoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
