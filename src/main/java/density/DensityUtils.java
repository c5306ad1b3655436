package density;

import android.content.Context;

/** dp to pixels on the given context's screen. */
public final class DensityUtils {
    private DensityUtils() {}

    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
