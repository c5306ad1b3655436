package com.zenbefen.android.lib_architecture.framework;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The reply channel of an expand method (AIDL-shaped, in the form the AIDL compiler gives, in-process part only). */
public interface HooAidlCallback extends IInterface {

    void callback(String result) throws RemoteException;

    abstract class Stub extends Binder implements HooAidlCallback {
        private static final String DESCRIPTOR = "com.zenbefen.android.lib_architecture.framework.HooAidlCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static HooAidlCallback asInterface(IBinder obj) {
            return obj == null ? null : (HooAidlCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
