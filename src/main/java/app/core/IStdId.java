/*
 * Binder IPC contract with one call that sends three strings and gets back a string.
 * Stub.asInterface turns a binder into an IStdId. When the binder lives in the same process it
 * returns the local object; otherwise it returns Proxy2, which marshals each call into parcels and
 * sends them across the binder.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStdId extends IInterface {
    String getStdId(String str, String str2, String str3) throws RemoteException;

    public static abstract class Stub extends Binder implements IStdId {

        public static class Proxy2 implements IStdId {
            public IBinder remote;

            public Proxy2(IBinder binder) {
                this.remote = binder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // app.core.IStdId
            public String getStdId(String str, String str2, String str3) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The interface token must match the descriptor the receiving side checks, or
                    // it will refuse the transaction.
                    data.writeInterfaceToken("com.oplus.stdid.IStdID");
                    data.writeString(str);
                    data.writeString(str2);
                    data.writeString(str3);
                    // Transaction code 1 with flags 0 makes a blocking call that waits for the
                    // reply.
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply before the
                    // result string is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static IStdId asInterface(IBinder binder) {
            // A null binder yields null instead of a proxy.
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.oplus.stdid.IStdID");
            return (localInterface == null || !(localInterface instanceof IStdId)) ? new Proxy2(binder) : (IStdId) localInterface;
        }
    }
}
