package com.zenbefen.android.lib_hogeview.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A container that can be dragged by its touch listener while its children still take taps: when
 * draggable, the listener hears each gesture's down (and its up when no drag began), and the
 * gesture is taken from the children once the finger has moved past the touch slop.
 */
public class InterceptDragFrameLayout extends FrameLayout {
    private boolean interceptDraggable;
    private OnTouchListener touchListener;
    private float downX;
    private float downY;
    private boolean dragging;

    public InterceptDragFrameLayout(Context context) {
        super(context);
    }

    public InterceptDragFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptDraggable(boolean draggable) {
        interceptDraggable = draggable;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
        super.setOnTouchListener(listener);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!interceptDraggable || touchListener == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                touchListener.onTouch(this, ev);
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                dragging = Math.abs(ev.getRawX() - downX) > slop || Math.abs(ev.getRawY() - downY) > slop;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    touchListener.onTouch(this, ev);
                }
                break;
            default:
                break;
        }
        return dragging;
    }
}
