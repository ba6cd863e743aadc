package com.huawei.scenario.aidl.callback;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-shot result callback of the host's scenario service (AIDL). Callers extend it with their
 * onResult; it is its own binder, and asInterface wraps a remote one in a proxy.
 */
public abstract class ScenarioCallback extends Binder implements IInterface {
    public static final String DESCRIPTOR = "com.huawei.scenario.aidl.callback.ScenarioCallback";

    static final int TRANSACTION_ON_RESULT = IBinder.FIRST_CALL_TRANSACTION;

    public ScenarioCallback() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Receives the service's answer: extra "result" (boolean), and "content" or "scenarioId".
     *
     * @param intent result intent
     * @throws RemoteException when the caller is gone
     */
    public abstract void onResult(Intent intent) throws RemoteException;

    public static ScenarioCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof ScenarioCallback) {
            return (ScenarioCallback) local;
        }
        return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != TRANSACTION_ON_RESULT) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        onResult(data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null);
        reply.writeNoException();
        return true;
    }

    private static class Proxy extends ScenarioCallback {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void onResult(Intent intent) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                if (intent != null) {
                    data.writeInt(1);
                    intent.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                remote.transact(TRANSACTION_ON_RESULT, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
