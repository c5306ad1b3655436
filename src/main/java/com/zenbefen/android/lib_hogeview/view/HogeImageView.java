package com.zenbefen.android.lib_hogeview.view;

import android.content.Context;
import android.util.AttributeSet;

/** The app's image view as its layouts name it. */
public class HogeImageView extends androidx.appcompat.widget.AppCompatImageView {
    public HogeImageView(Context context) {
        super(context);
    }

    public HogeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
