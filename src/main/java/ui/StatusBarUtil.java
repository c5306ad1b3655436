/*
 * Sets a screen's status bar colour; the window must draw system bar backgrounds for the colour to
 * show.
 */
package ui;

import android.app.Activity;
import android.view.WindowManager;

/** Colours the status bar of a screen. */
public final class StatusBarUtil {
    private StatusBarUtil() {}

    public static void setColor(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }
}
