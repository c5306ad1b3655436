/*
 * Wraps screen metrics, bar heights, the status bar icon mode, full-screen flags and opening the
 * browser for the web page. Bar heights and visibility come from blankj's BarUtils, screen size
 * reads the default display's metrics, and the status bar mode lives in the decor view's
 * light-status-bar flag, which getStatusBarMode reads and setStatusBarMode toggles.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.blankj.utilcode.util.BarUtils;

/** Screen, status bar and browser helpers of the web page. */
public final class SystemUtils {
    private SystemUtils() {}

    public static int getStatusBarHeight() {
        return BarUtils.getStatusBarHeight();
    }

    public static int getNavigationBarHeight(Context context) {
        // Ignores the context; the height comes from BarUtils alone.
        return BarUtils.getNavBarHeight();
    }

    public static boolean isStatusBarVisible(Activity activity) {
        return BarUtils.isStatusBarVisible(activity);
    }

    public static int getScreenWidth(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /** Opens [url] in the device's browser. */
    public static void openInBrowser(Context context, String url) {
        // NEW_TASK lets this start from a non-activity context; if no app handles the URL,
        // startActivity throws.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The status bar mode now: StatusBarMode.WHITE's value when its icons are dark, else 0. */
    public static int getStatusBarMode(Activity activity) {
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        return (flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0 ? StatusBarMode.WHITE.value : 0;
    }

    public static void setStatusBarMode(Activity activity, int mode) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes and every other flag is kept; any mode other than
        // WHITE's value, such as 0, clears the bit and gives light icons.
        decor.setSystemUiVisibility(mode == StatusBarMode.WHITE.value
                ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void enterFullScreen(Activity activity) {
        // Uses the window flag, which hides the status bar but leaves the navigation bar.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void exitFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
