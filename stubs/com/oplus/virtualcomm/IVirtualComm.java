/*
 * Stand-in for the system's "IVirtualComm" binder service (the device's virtual-communication
 * service), which this machine does not have. Only what OplusSystemApiUtils calls.
 */
package com.oplus.virtualcomm;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IVirtualComm extends IInterface {

    /** The audio type that has the audio focus. */
    int getFocusAudioType() throws RemoteException;

    abstract class Stub extends android.os.Binder implements IVirtualComm {

        /** The service behind [binder]; null when the system has no such service. */
        public static IVirtualComm asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.oplus.virtualcomm.IVirtualComm");
            return local instanceof IVirtualComm ? (IVirtualComm) local : null;
        }
    }
}
