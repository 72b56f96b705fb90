/*
 * Binder interface that sends one log record to another process: a flag, a category string and a
 * string array. The Proxy writes the interface token and then the flag as an int, the category and
 * the array, in that order. Stub.onTransact checks the token, reads the values back in the same
 * order, calls logUserBehavior and writes an empty reply. The call passes flag 0, so it is
 * synchronous: the caller blocks until the reply arrives and gets any exception the server
 * reports.
 */
package com.telbenex.userbehavior;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUserBehaviorLogService extends IInterface {

    public static abstract class Stub extends Binder implements IUserBehaviorLogService {

        private static final String DESCRIPTOR = "com.telbenex.base.userbehavior.IUserBehaviorLogService";
        static final int TRANSACTION_logUserBehavior = 1;

        public Stub() {
            // Registering under DESCRIPTOR lets asInterface in the same process hand back this
            // object instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IUserBehaviorLogService asInterface(IBinder binder) {
            if (binder == null)
                return null;

            // A Proxy is used unless the local object exists and implements this interface; only
            // then is the object returned as is.
            IInterface inf = binder.queryLocalInterface(DESCRIPTOR);
            if (inf == null || (!(inf instanceof IUserBehaviorLogService)))
                return new Proxy(binder);
            else
                return (IUserBehaviorLogService) inf;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder that is handed to other processes.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_logUserBehavior:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads must follow the Proxy's write order exactly: int flag (nonzero means
                    // true), then the category, then the string array.
                    this.logUserBehavior(data.readInt() != 0, data.readString(),
                            data.createStringArray());
                    // The reply holds only the no-exception marker, which the Proxy's
                    // readException consumes.
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUserBehaviorLogService {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void logUserBehavior(boolean raw, String category, String[] params)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(raw ? 1 : 0);
                    _data.writeString(category);
                    _data.writeStringArray(params);
                    // Flag 0 makes this a blocking two-way call rather than one-way, so
                    // readException can see server failures.
                    remote.transact(Stub.TRANSACTION_logUserBehavior, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }

    public void logUserBehavior(boolean raw, String category, String[] params)
            throws RemoteException;

}
