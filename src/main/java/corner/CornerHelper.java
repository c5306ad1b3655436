/*
 * One static helper installs a rounded outline provider on a view and turns clipping on.
 */
package corner;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Clips a view to a rounded rectangle. */
public final class CornerHelper {
    private CornerHelper() {}

    public static void setRoundCorners(View view, float radiusPx) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // The size is read each time the outline is built, so a 100 by 40 view with radius
                // 12 gets a 100 by 40 rectangle with 12 px corners.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radiusPx);
            }
        });
        // Without this the outline only shapes shadows, and content would still draw into the
        // corners.
        view.setClipToOutline(true);
    }
}
