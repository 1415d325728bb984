/*
 * Defines a two-call binder interface, a stub that unpacks incoming parcels and calls the
 * service's implementation, and a proxy that packs a caller's arguments and transacts with the
 * remote binder. The proxy writes the interface token and then the arguments, makes a blocking
 * transact, and rethrows any exception the remote side reported. The stub checks the token, reads
 * the fields in the same order, runs the call, and writes a no-exception marker before the result.
 * A nullable bundle travels as an int flag (1 present, 0 absent) followed by the bundle itself.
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
 * The binder of AppSdkService for device apps: setMonitorToken hands the core the app's callback
 * binder, handleCommand carries a command code and its bundle and answers with a bundle.
 */
public interface IProcessorService extends IInterface {

    String DESCRIPTOR = "app.core.IProcessorService";

    /**
     * Stub and proxy must use the same code for each call, so renumbering one breaks callers built
     * against the other.
     */
    int TRANSACTION_SET_MONITOR_TOKEN = IBinder.FIRST_CALL_TRANSACTION;

    int TRANSACTION_HANDLE_COMMAND = IBinder.FIRST_CALL_TRANSACTION + 1;

    void setMonitorToken(IBinder callback, String packageName, String authority) throws RemoteException;

    Bundle handleCommand(int code, Bundle params) throws RemoteException;

    /**
     * Binder stub; the service subclasses it and implements both calls.
     */
    abstract class Stub extends Binder implements IProcessorService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local stub when the binder lives in this process, else a proxy that transacts with
         * the remote one; null for a null binder.
         */
        public static IProcessorService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // The descriptor finds the stub itself only when it lives in this process, and then
            // calls skip parceling.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IProcessorService) {
                return (IProcessorService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query carries no interface token, so it is answered before any token
            // check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_SET_MONITOR_TOKEN) {
                // A parcel whose token is not DESCRIPTOR is rejected before any argument is read.
                data.enforceInterface(DESCRIPTOR);
                IBinder callback = data.readStrongBinder();
                String packageName = data.readString();
                String authority = data.readString();
                setMonitorToken(callback, packageName, authority);
                reply.writeNoException();
                return true;
            }
            if (code == TRANSACTION_HANDLE_COMMAND) {
                data.enforceInterface(DESCRIPTOR);
                int commandCode = data.readInt();
                // The read order (code, flag, bundle) must mirror what the proxy writes.
                Bundle params = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                Bundle result = handleCommand(commandCode, params);
                reply.writeNoException();
                if (result != null) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            // Codes other than the two calls go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements IProcessorService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setMonitorToken(IBinder callback, String packageName, String authority) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Both parcels are recycled in finally, even when transact or readException
                // throws.
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback);
                    data.writeString(packageName);
                    data.writeString(authority);
                    remote.transact(TRANSACTION_SET_MONITOR_TOKEN, data, reply, 0);
                    // Rethrows an exception the service wrote, or else consumes the no-exception
                    // marker.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle handleCommand(int code, Bundle params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_HANDLE_COMMAND, data, reply, 0);
                    reply.readException();
                    // A flag of 0 means the service returned null.
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
