/*
 * Hand-written Binder IPC contract with a single call, registerClient, which passes a client
 * IBinder to the service. Stub is the service-side base: onTransact unpacks a parcel and calls the
 * implementation. asInterface gives callers either that local object or a Proxy2 that marshals the
 * call. Both sides must use the same DESCRIPTOR and transaction code.
 */
package com.belrazo.binder.ui.notification;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteNotificationService extends IInterface {
    public abstract void registerClient(IBinder binder) throws RemoteException;

    public static abstract class Stub extends Binder implements IRemoteNotificationService {
        private static final String DESCRIPTOR = "com.belrazo.binder.ui.notification.IRemoteNotificationService";

        /**
         * Shared by onTransact and Proxy2.registerClient; changing it on one side only makes calls
         * fall through to the default handler.
         */
        static final int TRANSACTION_registerClient = 1;
        
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteNotificationService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process this returns the Stub itself, so calls skip parceling; otherwise
            // a proxy wraps the remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IRemoteNotificationService)) {
                return (IRemoteNotificationService) iin;
            }
            return new Proxy2(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerClient:
                    // Rejects a parcel whose interface token, written by writeInterfaceToken in
                    // the proxy, does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    IBinder binder = data.readStrongBinder();
                    this.registerClient(binder);
                    // Pairs with readException in the proxy; an exception thrown before this line
                    // is reported to the caller instead.
                    reply.writeNoException();
                    return true;
                default:
                    break;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements IRemoteNotificationService {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void registerClient(IBinder client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client);
                    // Flags 0 make this a blocking two-way call that waits for the reply parcel.
                    this.remote.transact(Stub.TRANSACTION_registerClient, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels return to the pool in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
