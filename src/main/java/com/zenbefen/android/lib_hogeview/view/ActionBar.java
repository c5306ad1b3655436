/*
 * The bar builds its own children in code, left to right in the order they are added: back, the
 * second left button, a title filling the remaining width, and the menu button. Every button
 * reports taps through one shared listener with its ClickType, so callers set one listener and
 * switch on the type. The setters only change visibility, icons, selection state and title text on
 * these children.
 */
package com.zenbefen.android.lib_hogeview.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A page's title bar: back and a second left button (close / collapse), the title, a menu button. */
public class ActionBar extends LinearLayout {

    public enum ClickType { BACK, LEFT_SECOND, MENU }

    public interface OnActionClickListener {
        void onClick(ClickType clickType, View view);
    }

    private final ImageButton btnLeft;
    private final ImageButton btnLeftSecond;
    private final TextView titleView;
    private final ImageButton btnRight;
    private OnActionClickListener clickListener;

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Buttons are 44 dp squares in pixels: at density 3.0 that is 132 px.
        int size = (int) (44 * getResources().getDisplayMetrics().density);
        btnLeft = button(android.R.drawable.ic_media_previous, "back", size, ClickType.BACK);
        btnLeftSecond = button(android.R.drawable.ic_menu_close_clear_cancel, "close", size, ClickType.LEFT_SECOND);
        // The second left button starts GONE, so it takes no space until setLeftSecondVisibility
        // shows it.
        btnLeftSecond.setVisibility(GONE);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        // Width 0 with weight 1 lets the title take whatever width the buttons leave, with its
        // text centered in that space.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        btnRight = button(android.R.drawable.ic_menu_share, "menu", size, ClickType.MENU);
        // The menu starts INVISIBLE rather than GONE, so it keeps its slot and the title's width
        // does not change when it is shown.
        btnRight.setVisibility(INVISIBLE);
    }

    private ImageButton button(int icon, String description, int size, ClickType type) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(icon);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setContentDescription(description);
        // The listener is read at tap time, so setClickListener may be called after construction;
        // with none set, taps are ignored.
        button.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onClick(type, v);
        });
        // Each button appends itself, so the order of button() calls is the on-screen order.
        addView(button, new LayoutParams(size, size));
        return button;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The size is in raw pixels, not sp, so it does not follow the user's font scale.
     */
    public void setTitleTextSize(int px) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setTitleTextVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    public void setRightButtonVisibility(int visibility) {
        btnRight.setVisibility(visibility);
    }

    public void setLeftSecondVisibility(int visibility) {
        btnLeftSecond.setVisibility(visibility);
    }

    public void setBtnLeftDrawable(Drawable drawable) {
        btnLeft.setImageDrawable(drawable);
    }

    public void setBtnLeftSecondDrawable(Drawable drawable) {
        btnLeftSecond.setImageDrawable(drawable);
    }

    /**
     * The selected state lets a state-list drawable set through setBtnLeftSecondDrawable show its
     * selected image.
     */
    public void setLeftSecondSelected(boolean selected) {
        btnLeftSecond.setSelected(selected);
    }

    public void setClickListener(OnActionClickListener listener) {
        clickListener = listener;
    }
}
