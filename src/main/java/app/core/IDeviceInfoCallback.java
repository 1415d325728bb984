/*
 * Binder callback for device-list and status updates. A remote caller's transaction reaches
 * Stub.onTransact, which unmarshals the arguments and calls onDevicesChanged or onStatusChanged.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.oplus.linker.devicemanager.device.SynergyDeviceInfoInternal;

import java.util.List;

public interface IDeviceInfoCallback extends IInterface {

    public static abstract class Stub extends Binder implements IDeviceInfoCallback {
        public Stub() {
            attachInterface(this, "com.oplus.linker.devicemanager.IDeviceInfoCallback");
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes in the user transaction range must carry this interface's token;
            // enforceInterface throws if the caller wrote a different one.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.oplus.linker.devicemanager.IDeviceInfoCallback");
            }
            // Interface descriptor query: answers with the descriptor string and skips the switch.
            if (code == 1598968902) {
                reply.writeString("com.oplus.linker.devicemanager.IDeviceInfoCallback");
                return true;
            }
            switch (code) {
                case 2002:
                    onDevicesChanged(data.createTypedArrayList(SynergyDeviceInfoInternal.CREATOR));
                    reply.writeNoException();
                    return true;
                case 2003:
                    onStatusChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                // Unknown codes fall back to Binder's default handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void onDevicesChanged(List<SynergyDeviceInfoInternal> list);

    void onStatusChanged(int i);
}
