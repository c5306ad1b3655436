package com.eldero.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldero.android.jssdklib.R;

/** A title bar: its children (the title) from the layout, and a back button at its left edge. */
public class JmTopBar extends FrameLayout {

    /** Hears a tap on the back button. */
    public interface OnLeftClickListener {
        void onLeftClick();
    }

    private final TextView leftButton;
    private OnLeftClickListener onLeftClickListener;

    public JmTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftButton = new TextView(context);
        leftButton.setText(R.string.jssdk_back);
        leftButton.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        leftButton.setPadding(padding, 0, padding, 0);
        leftButton.setOnClickListener(v -> {
            if (onLeftClickListener != null) {
                onLeftClickListener.onLeftClick();
            }
        });
        addView(leftButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
    }

    public void setOnLeftClickListener(OnLeftClickListener listener) {
        onLeftClickListener = listener;
    }
}
