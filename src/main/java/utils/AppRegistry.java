package utils;

import android.app.Application;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The applications whose home screen is up (registered by home while it lives). */
public final class AppRegistry {
    private static final Set<Application> registered = Collections.synchronizedSet(new HashSet<>());

    public static void register(Application application) {
        registered.add(application);
    }

    public static void unregister(Application application) {
        registered.remove(application);
    }
}
