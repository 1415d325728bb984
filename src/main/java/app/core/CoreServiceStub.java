/*
 * Defines a one-method binder interface with a hand-written Stub and Proxy pair. Calling
 * asInterface on a binder yields either the in-process stub, whose request runs directly, or a
 * Proxy. The Proxy writes the interface token, three strings and an optional bundle into a parcel
 * and transacts. onTransact reads them back in the same order, calls the subclass's request, and
 * writes the result bundle behind a presence flag. Both sides must keep this field order.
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
 * The binder interface of CoreService and DeviceUIService: one request call that carries the
 * method, its parameters and a bundle, and answers with a bundle.
 */
public interface CoreServiceStub extends IInterface {

    /**
     * Proxy writes this as the interface token and enforceInterface checks it in onTransact, so
     * both ends must use the same string.
     */
    String DESCRIPTOR = "app.core.CoreServiceStub";

    int TRANSACTION_REQUEST = IBinder.FIRST_CALL_TRANSACTION;

    Bundle request(String method, String params, String args, Bundle extra) throws RemoteException;

    /**
     * Binder stub; the services subclass it and implement request.
     */
    abstract class Stub extends Binder implements CoreServiceStub {
        public Stub() {
            // Registers this stub under DESCRIPTOR, so that queryLocalInterface in asInterface
            // finds it within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local stub when the binder lives in this process, else a proxy that transacts with
         * the remote one; null for a null binder.
         */
        public static CoreServiceStub asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof CoreServiceStub) {
                return (CoreServiceStub) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered without reading anything from data.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != TRANSACTION_REQUEST) {
                return super.onTransact(code, data, reply, flags);
            }
            // A parcel whose token differs from DESCRIPTOR makes enforceInterface throw before any
            // field is read.
            data.enforceInterface(DESCRIPTOR);
            String method = data.readString();
            String params = data.readString();
            String args = data.readString();
            // An int 1 before the bundle means present and 0 means null, matching what Proxy
            // writes.
            Bundle extra = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
            Bundle result = request(method, params, args, extra);
            // The no-exception header goes before the result, so Proxy's readException finds it
            // first.
            reply.writeNoException();
            if (result != null) {
                reply.writeInt(1);
                // PARCELABLE_WRITE_RETURN_VALUE marks the bundle as a return value being written.
                result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
            return true;
        }

        private static final class Proxy implements CoreServiceStub {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bundle request(String method, String params, String args, Bundle extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(method);
                    data.writeString(params);
                    data.writeString(args);
                    if (extra != null) {
                        data.writeInt(1);
                        extra.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_REQUEST, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply, before the
                    // result is read.
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Both parcels are recycled whether the call returns or throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
