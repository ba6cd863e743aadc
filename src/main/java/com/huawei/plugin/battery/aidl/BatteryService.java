/*
 * Java of the AIDL interface BatteryService, as the AIDL compiler produces it.
 */
package com.huawei.plugin.battery.aidl;

/**
 * What other apps call to read a headset's battery: getBattery answers once through the callback,
 * registerBatteryCallback receives later battery changes.
 */
public interface BatteryService extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements BatteryService {
        /**
         * Both ends must use the same descriptor: the proxy writes it as the interface token of
         * every call and onTransact checks it with enforceInterface, so changing it makes calls
         * from other processes fail that check.
         */
        private static final java.lang.String DESCRIPTOR = "com.huawei.plugin.battery.aidl.BatteryService";

        /**
         * Transaction codes are numbers shared with callers in other processes; getBattery is the
         * first call code and registerBatteryCallback the next, and renumbering either makes
         * onTransact run the wrong method for them.
         */
        static final int TRANSACTION_getBattery = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_registerBatteryCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it, so
            // asInterface in the same process returns it directly and calls skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a BatteryService interface, generating a proxy if needed.
         */
        public static BatteryService asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the service's own process this yields the stub itself, whose methods then run as
            // plain calls; across processes it yields null and a Proxy wraps the binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof BatteryService) {
                return (BatteryService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query with the same string the proxy
                    // writes as its token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getBattery: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order Proxy.getBattery wrote them, the MAC string
                    // and then the callback binder; a null binder becomes a null callback.
                    java.lang.String mac = data.readString();
                    IBatteryCallback callback = IBatteryCallback.Stub.asInterface(data.readStrongBinder());
                    this.getBattery(mac, callback);
                    // Marks the reply as free of exceptions, which the caller's readException
                    // checks before it returns.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerBatteryCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IBatteryCallback callback = IBatteryCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerBatteryCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Other codes go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements BatteryService {
            private final android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void getBattery(java.lang.String mac, IBatteryCallback callback)
                    throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(mac);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make this a blocking call: the caller's thread waits until the
                    // service's getBattery returns, not until the battery answer arrives through
                    // the callback.
                    remote.transact(Stub.TRANSACTION_getBattery, data, reply, 0);
                    // Rethrows here an exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerBatteryCallback(IBatteryCallback callback) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the callback's binder crosses; the service side reaches it through its
                    // own IBatteryCallback proxy.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(Stub.TRANSACTION_registerBatteryCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void getBattery(java.lang.String mac, IBatteryCallback callback) throws android.os.RemoteException;

    void registerBatteryCallback(IBatteryCallback callback) throws android.os.RemoteException;
}
