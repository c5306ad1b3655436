package ad;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import yc.Callback;

/** Keeps the callbacks components register at start, for the life of the process. */
public final class CallbackRegistry {
    private static final List<Callback> CALLBACKS = new CopyOnWriteArrayList<>();

    private CallbackRegistry() {
    }

    public static void addCallback(Callback callback) {
        CALLBACKS.add(callback);
    }
}
