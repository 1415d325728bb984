// Stand-in for the AIDL list callback of the pad device-center service (com.oplus.padconnect):
// the service calls it over Binder with the devices found, or with an error code.
package app.core

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import com.oplus.padconnect.devicecenter.device.SynergyDeviceInfoInternal

interface IDeviceListResultCallback : IInterface {
    fun onResult(internalList: List<SynergyDeviceInfoInternal>)
    fun onError(code: Int)

    /** The receiving side: code 0 carries the device list, code 1 the error code. */
    abstract class Stub : Binder(), IDeviceListResultCallback {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            when (code - IBinder.FIRST_CALL_TRANSACTION) {
                0 -> {
                    data.enforceInterface(DESCRIPTOR)
                    onResult(data.createTypedArrayList(SynergyDeviceInfoInternal.CREATOR).orEmpty())
                }
                1 -> {
                    data.enforceInterface(DESCRIPTOR)
                    onError(data.readInt())
                }
                else -> return super.onTransact(code, data, reply, flags)
            }
            reply?.writeNoException()
            return true
        }

        companion object {
            const val DESCRIPTOR = "com.oplus.padconnect.devicecenter.IDeviceListResultCallback"
        }
    }
}
