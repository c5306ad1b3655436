/*
 * Posts runnables to the main thread through one Handler on the main looper, held by a single
 * shared instance; each post returns at once.
 */
package threading;

import android.os.Handler;
import android.os.Looper;

/** Runs callbacks on the main thread. */
public final class CallbackExecutor {
    private static final CallbackExecutor INSTANCE = new CallbackExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private CallbackExecutor() {
    }

    public static CallbackExecutor getInstance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
