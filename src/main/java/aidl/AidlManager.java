package aidl;

import com.zenbefen.android.lib_architecture.framework.HooAidlInterface;

/** Holds the host service's interface and whether a bind to it is done. */
public final class AidlManager {

    private static volatile boolean binding;
    private static volatile HooAidlInterface aidlInterface;

    private AidlManager() {
    }

    public static void setBinding(boolean bound) {
        binding = bound;
    }

    public static void setInterface(HooAidlInterface anInterface) {
        aidlInterface = anInterface;
    }
}
