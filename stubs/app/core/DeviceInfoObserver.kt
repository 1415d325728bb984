// Stand-in for the AIDL listener interface of the linker device-manager service (com.oplus.linker):
// the service calls it over Binder when synergy devices are added, updated or removed.
package app.core

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import com.oplus.linker.devicemanager.device.SynergyDeviceInfoInternal

interface DeviceInfoObserver : IInterface {
    fun onDeviceInfoAdd(deviceInfoListInternal: List<SynergyDeviceInfoInternal>)
    fun onDeviceInfoUpdate(deviceInfoListInternal: List<SynergyDeviceInfoInternal>)
    fun onDeviceInfoRemove(deviceInfoListInternal: List<SynergyDeviceInfoInternal>)

    /** The receiving side: reads the device list of each call and hands it to the callbacks. */
    abstract class Listener : Binder(), DeviceInfoObserver {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            val call = code - IBinder.FIRST_CALL_TRANSACTION
            if (call !in 0..2) return super.onTransact(code, data, reply, flags)
            data.enforceInterface(DESCRIPTOR)
            val list = data.createTypedArrayList(SynergyDeviceInfoInternal.CREATOR).orEmpty()
            when (call) {
                0 -> onDeviceInfoAdd(list)
                1 -> onDeviceInfoUpdate(list)
                else -> onDeviceInfoRemove(list)
            }
            reply?.writeNoException()
            return true
        }

        companion object {
            const val DESCRIPTOR = "com.oplus.linker.devicemanager.IDeviceInfoObserver"
        }
    }
}
