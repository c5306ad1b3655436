// Stands in for the share SDK (sharing to the social apps, outside this app): a share with a link, from an activity,
// succeeds; any other fails. The answer comes on the main thread, as the social app's return would.
package share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public final class ShareService {
    private ShareService() {}

    public static void share(Activity activity, Map<String, Object> data, Runnable onSuccess, Runnable onFailure) {
        Object link = data.get("contentUrl");
        boolean ok = activity != null && link != null && !link.toString().isEmpty();
        new Handler(Looper.getMainLooper()).post(ok ? onSuccess : onFailure);
    }
}
