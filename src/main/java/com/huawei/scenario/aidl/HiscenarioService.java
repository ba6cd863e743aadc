package com.huawei.scenario.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.scenario.aidl.callback.ScenarioCallback;

/**
 * The scenario service of the host (bound as com.huawei.wisescenario.aidl.HiscenarioService), as
 * the AIDL compiler writes it: the plug-in sends an intent with action "AudioPlugin" and extras
 * "command"/"args", and the service answers once through the callback.
 */
public interface HiscenarioService extends IInterface {
    String DESCRIPTOR = "com.huawei.scenario.aidl.HiscenarioService";

    /**
     * Sends one scenario event (queryScenario, updateScenario, queryChannelInfo, queryCity,
     * enableTextToSpeech).
     *
     * @param event event intent
     * @param callback receives the result intent
     * @throws RemoteException when the service is gone
     */
    void handleEvent(Intent event, ScenarioCallback callback) throws RemoteException;

    /**
     * Sends one command; answered like handleEvent.
     *
     * @param command command intent
     * @param callback receives the result intent
     * @throws RemoteException when the service is gone
     */
    void executeCommand(Intent command, ScenarioCallback callback) throws RemoteException;

    /**
     * Binder side of the service; asInterface gives the local object in this process and a proxy
     * to another.
     */
    abstract class HiscenarioStub extends Binder implements HiscenarioService {
        static final int TRANSACTION_HANDLE_EVENT = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_EXECUTE_COMMAND = IBinder.FIRST_CALL_TRANSACTION + 1;

        public HiscenarioStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static HiscenarioService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof HiscenarioService) {
                return (HiscenarioService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_HANDLE_EVENT && code != TRANSACTION_EXECUTE_COMMAND) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
            ScenarioCallback callback = ScenarioCallback.asInterface(data.readStrongBinder());
            if (code == TRANSACTION_HANDLE_EVENT) {
                handleEvent(intent, callback);
            } else {
                executeCommand(intent, callback);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements HiscenarioService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void handleEvent(Intent event, ScenarioCallback callback) throws RemoteException {
                call(TRANSACTION_HANDLE_EVENT, event, callback);
            }

            @Override
            public void executeCommand(Intent command, ScenarioCallback callback) throws RemoteException {
                call(TRANSACTION_EXECUTE_COMMAND, command, callback);
            }

            private void call(int code, Intent intent, ScenarioCallback callback) throws RemoteException {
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
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
