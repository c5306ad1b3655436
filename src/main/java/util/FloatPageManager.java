/*
 * Maps each floating page's unique sign to its activity in one shared map.
 */
package util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** The floating web pages open now, by their unique sign. */
public final class FloatPageManager {
    private static final FloatPageManager INSTANCE = new FloatPageManager();
    private final Map<String, Activity> pages = new HashMap<>();

    public static FloatPageManager getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity, String uniqueSign) {
        pages.put(uniqueSign, activity);
    }

    public void unregister(Activity activity) {
        // Removes only the first entry holding this activity; registering again under the same
        // sign replaces the earlier activity.
        pages.values().remove(activity);
    }
}
