package app.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The reply binder of a CoreService / DeviceUIService request: the caller puts it in the request's
 * extras under CALL_PROCESS_CALLBACK, and the serving process answers through onCallback with the
 * method and the reply bundle.
 */
public interface IpcCallback extends IInterface {

    String DESCRIPTOR = "app.core.IpcCallback";

    int TRANSACTION_ON_CALLBACK = IBinder.FIRST_CALL_TRANSACTION;

    String onCallback(String method, Bundle extra) throws RemoteException;

    /**
     * Binder stub; the caller subclasses it and implements onCallback.
     */
    abstract class Stub extends Binder implements IpcCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local stub when the binder lives in this process, else a proxy that transacts with
         * the remote one; null for a null binder.
         */
        public static IpcCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IpcCallback) {
                return (IpcCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != TRANSACTION_ON_CALLBACK) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            String method = data.readString();
            Bundle extra = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
            String result = onCallback(method, extra);
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }

        private static final class Proxy implements IpcCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String onCallback(String method, Bundle extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(method);
                    if (extra != null) {
                        data.writeInt(1);
                        extra.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_ON_CALLBACK, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
