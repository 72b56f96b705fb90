/*
 * Binder interface for one remote query that returns a boolean. In the serving process,
 * Stub.onTransact checks the interface token, calls isHdEnabled and writes the answer into the
 * reply. On the calling side, asInterface gives back the local object when it lives in the same
 * process, or otherwise a Proxy that packs the call into parcels. Stub and Proxy must agree on
 * DESCRIPTOR and on transaction code 1.
 */
package com.telbenex.hdsetting;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHDSetting extends IInterface {

    public static abstract class Stub extends Binder implements IHDSetting {

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // finds it and calls skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IHDSetting asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null match means the service is in this process and is used directly;
            // otherwise every call goes through the Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IHDSetting) {
                return (IHDSetting) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {

            switch (code) {
                case TRANSACTION_isHdEnable: {
                    // Rejects a parcel whose leading token is not DESCRIPTOR, which the Proxy
                    // always writes first.
                    data.enforceInterface(DESCRIPTOR);
                    boolean hdEnable = this.isHdEnabled();
                    reply.writeNoException();
                    // The boolean travels as 1 or 0; the Proxy reads any nonzero value as true.
                    reply.writeInt(hdEnable ? 1 : 0);
                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's standard query for the interface name.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHDSetting {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isHdEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(Stub.TRANSACTION_isHdEnable, data, reply, 0);
                    // readException rethrows an exception the server wrote, or consumes the
                    // no-exception marker. It has to run before readInt to match the server's
                    // write order.
                    reply.readException();
                    return 0 != reply.readInt();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        private static final String DESCRIPTOR = "com.telbenex.launcher.IHDSetting";
        static final int TRANSACTION_isHdEnable = 1;

    }

    public boolean isHdEnabled() throws RemoteException;

}
