package ta;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

/** Hands the application to the utilities the JS-SDK uses (blankj's Utils underneath). */
public final class SdkInitializer {
    private SdkInitializer() {}

    public static void init(Context context) {
        Utils.init((Application) context.getApplicationContext());
    }
}
