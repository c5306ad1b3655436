package com.zenbefen.android.lib_hogeview.view;

import android.content.Context;
import android.util.AttributeSet;

/** The app's text view as its layouts name it. */
public class HogeTextView extends androidx.appcompat.widget.AppCompatTextView {
    public HogeTextView(Context context) {
        super(context);
    }

    public HogeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
