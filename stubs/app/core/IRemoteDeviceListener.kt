// Stand-in for the AIDL listener interface of the pad device-center service (com.oplus.padconnect):
// the service calls it over Binder when synergy devices are added, removed or updated.
package app.core

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import com.oplus.padconnect.devicecenter.device.SynergyDeviceInfoInternal

interface IRemoteDeviceListener : IInterface {
    fun onDeviceInfoAdd(infoList: List<SynergyDeviceInfoInternal>)
    fun onDeviceInfoRemove(infoList: List<SynergyDeviceInfoInternal>)
    fun onDeviceInfoUpdate(infoList: List<SynergyDeviceInfoInternal>)

    /** The receiving side: reads the device list of each call and hands it to the callbacks. */
    abstract class Stub : Binder(), IRemoteDeviceListener {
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
                1 -> onDeviceInfoRemove(list)
                else -> onDeviceInfoUpdate(list)
            }
            reply?.writeNoException()
            return true
        }

        companion object {
            const val DESCRIPTOR = "com.oplus.padconnect.devicecenter.IRemoteDeviceListener"
        }
    }
}
