/*
 * Java of the AIDL interface IBatteryCallback, as the AIDL compiler produces it.
 */
package com.huawei.plugin.battery.aidl;

/**
 * Receives a headset's battery as JSON (BatteryPercent) from BatteryService.
 */
public interface IBatteryCallback extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IBatteryCallback {
        /**
         * Must equal the token Proxy writes; onTransact rejects calls whose token differs through
         * enforceInterface.
         */
        private static final java.lang.String DESCRIPTOR = "com.huawei.plugin.battery.aidl.IBatteryCallback";

        /**
         * The only call code; senders in another process use this number, so it must stay stable.
         */
        static final int TRANSACTION_onBatteryResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Lets asInterface in the same process return this object directly instead of a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IBatteryCallback interface, generating a proxy if needed.
         */
        public static IBatteryCallback asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A callback living in the same process as the service is returned as itself, so
            // onBatteryResult runs as a direct call; one from another process gets wrapped in a
            // Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBatteryCallback) {
                return (IBatteryCallback) iin;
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
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onBatteryResult:
                    data.enforceInterface(DESCRIPTOR);
                    // The two strings are read in the order Proxy.onBatteryResult wrote them: the
                    // MAC first, then the JSON result.
                    java.lang.String mac = data.readString();
                    java.lang.String result = data.readString();
                    this.onBatteryResult(mac, result);
                    // Written after onBatteryResult returns, letting the sender's readException
                    // complete normally.
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IBatteryCallback {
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
            public void onBatteryResult(java.lang.String mac, java.lang.String result)
                    throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(mac);
                    data.writeString(result);
                    // With flags 0 the sending side blocks until the receiver's onBatteryResult
                    // has returned, so a slow receiver holds up the sender's thread.
                    remote.transact(Stub.TRANSACTION_onBatteryResult, data, reply, 0);
                    // Rethrows an exception the receiver wrote into the reply.
                    reply.readException();
                } finally {
                    // Parcels are recycled even if transact throws a RemoteException, for example
                    // when the receiving process has died.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void onBatteryResult(java.lang.String mac, java.lang.String result) throws android.os.RemoteException;
}
