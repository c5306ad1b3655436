// Stand-in for the mini-program container SDK (HooSDK), which can't be had here: the app registers its
// expand-method handler with it; a running mini-program's calls of native methods are handed to that
// handler; close() closes the mini-program.
package com.zenbefen.hoosdk.framework;

import com.zenbefen.android.lib_architecture.framework.HooAidlCallback;
import com.zenbefen.android.lib_architecture.interfaces.IHooExpandMethod;

public final class HooSDK {

    private static final HooSDK INSTANCE = new HooSDK();

    private IHooExpandMethod expandMethod;
    private boolean running;

    private HooSDK() {
    }

    public static HooSDK getInstance() {
        return INSTANCE;
    }

    /** The app's handler of the mini-programs' native ("expand") methods. */
    public void registerExpandMethod(IHooExpandMethod handler) {
        expandMethod = handler;
    }

    /** A mini-program calls a native method; the reply, if any, comes through callback. */
    public void callExpandMethod(String methodName, String arguments, HooAidlCallback callback) {
        running = true;
        if (expandMethod != null) {
            expandMethod.dispatchExpandMethod(methodName, arguments, callback);
        }
    }

    /** Closes the running mini-program. */
    public void close() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
