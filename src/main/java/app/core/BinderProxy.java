/*
 * A hand-written binder interface with one method. Stub reads incoming transactions and hands them
 * to onCall, while Proxy writes the caller's arguments into a transaction. Both sides must keep
 * the same parcel layout. The request holds the interface token, the int type, a presence int,
 * then the Bundle. The reply holds a no-exception header, a presence int, then the Bundle.
 */
package app.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The callback binder between the core and a device app: each side calls onCall with a message
 * type and its bundle, and gets a bundle back.
 */
public interface BinderProxy extends IInterface {

    /**
     * Written by the proxy and checked by enforceInterface on the stub side; a mismatch makes the
     * call throw.
     */
    String DESCRIPTOR = "app.core.BinderProxy";

    /**
     * The only custom code; any other code falls through to Binder's default handling.
     */
    int TRANSACTION_ON_CALL = IBinder.FIRST_CALL_TRANSACTION;

    Bundle onCall(int type, Bundle extra) throws RemoteException;

    /**
     * Binder stub; the receiving side subclasses it and implements onCall.
     */
    abstract class Stub extends Binder implements BinderProxy {
        public Stub() {
            // Registering this stub lets queryLocalInterface find it, so same-process callers call
            // onCall directly without parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local stub when the binder lives in this process, else a proxy that transacts with
         * the remote one; null for a null binder.
         */
        public static BinderProxy asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof BinderProxy) {
                return (BinderProxy) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers Binder's standard query for the interface name.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != TRANSACTION_ON_CALL) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int type = data.readInt();
            // A presence flag of 0 stands for a null Bundle from the caller; 1 means a Bundle
            // follows.
            Bundle extra = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
            Bundle result = onCall(type, extra);
            // Must come before the result, because the proxy's readException consumes this header
            // before reading the flag.
            reply.writeNoException();
            if (result != null) {
                reply.writeInt(1);
                result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
            return true;
        }

        private static final class Proxy implements BinderProxy {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bundle onCall(int type, Bundle extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    if (extra != null) {
                        data.writeInt(1);
                        extra.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_ON_CALL, data, reply, 0);
                    // Rethrows any exception the remote side wrote, before the presence flag is
                    // read.
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Runs in finally, so both parcels go back to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
