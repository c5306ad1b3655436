package com.zenbefen.android.lib_hogeview.view;

import android.content.Context;
import android.util.AttributeSet;

/** The app's button as its layouts name it. */
public class HogeButton extends androidx.appcompat.widget.AppCompatButton {
    public HogeButton(Context context) {
        super(context);
    }

    public HogeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
