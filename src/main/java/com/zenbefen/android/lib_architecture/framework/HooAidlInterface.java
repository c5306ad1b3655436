/*
 * Declares one call that takes a method name, an arguments string and a callback for the reply.
 * Stub is the Binder base class that registers itself under DESCRIPTOR.
 */
package com.zenbefen.android.lib_architecture.framework;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The host service's expand-method entry (AIDL-shaped, in the form the AIDL compiler gives, in-process part only). */
public interface HooAidlInterface extends IInterface {

    void callHooExpandMethod(String methodName, String arguments, HooAidlCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements HooAidlInterface {
        private static final String DESCRIPTOR = "com.zenbefen.android.lib_architecture.framework.HooAidlInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static HooAidlInterface asInterface(IBinder obj) {
            // Finds only a Stub living in this process; for a binder from another process
            // queryLocalInterface gives null, so the result is null.
            return obj == null ? null : (HooAidlInterface) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
