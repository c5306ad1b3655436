/*
 * Clips a FrameLayout and its children to a rounded rectangle of its measured size. The corner
 * radius is read from the radius field each time the outline is rebuilt.
 */
package cn.lansatec.libproject.view;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

public class RoundFrameLayout extends FrameLayout {

    public int radius = 0;

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                Rect rect = new Rect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                // A radius of 0 gives square corners. The outline is only rebuilt when
                // invalidated, so a new radius appears only after refreshOutline.
                outline.setRoundRect(rect, radius);
            }
        });
        setClipToOutline(true);
    }

    public void refreshOutline() {
        invalidateOutline();
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
