// Stand-in for the AIDL interface of the pad device-center service (com.oplus.padconnect,
// SynergyDeviceService), a host program: the client side, each call sent over the service's Binder.
package app.core

import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

interface ISynergyDeviceService : IInterface {
    fun fetchDeviceList(callback: IDeviceListResultCallback)
    fun fetchDeviceListWithIds(ids: List<String>?, callback: IDeviceListResultCallback)
    fun addListener(listener: IRemoteDeviceListener)
    fun removeListener(listener: IRemoteDeviceListener)
    fun jumpToDetail(deviceId: String, subPage: Int)
    fun controlDevice(deviceId: String, type: Int, propertyId: String, value: Int)
    fun queryInPadDevice(deviceId: String, type: Int, callback: IControlResultCallback)

    /**
     * Stub here only offers asInterface and has no receiving side, unlike an AIDL-generated Stub,
     * which is an abstract Binder that also dispatches incoming calls in onTransact.
     */
    object Stub {
        const val DESCRIPTOR = "com.oplus.padconnect.devicecenter.ISynergyDeviceService"

        @JvmStatic
        fun asInterface(binder: IBinder?): ISynergyDeviceService? {
            if (binder == null) return null
            return binder.queryLocalInterface(DESCRIPTOR) as? ISynergyDeviceService ?: Proxy(binder)
        }

        /** Writes each call into a Parcel in argument order and transacts it, one code per method. */
        private class Proxy(private val remote: IBinder) : ISynergyDeviceService {
            override fun asBinder(): IBinder = remote

            private fun call(code: Int, write: Parcel.() -> Unit) {
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    data.writeInterfaceToken(DESCRIPTOR)
                    data.write()
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + code, data, reply, 0)
                    reply.readException()
                } finally {
                    reply.recycle()
                    data.recycle()
                }
            }

            override fun fetchDeviceList(callback: IDeviceListResultCallback) =
                call(0) { writeStrongBinder(callback.asBinder()) }

            override fun fetchDeviceListWithIds(ids: List<String>?, callback: IDeviceListResultCallback) =
                call(1) { writeStringList(ids); writeStrongBinder(callback.asBinder()) }

            override fun addListener(listener: IRemoteDeviceListener) =
                call(2) { writeStrongBinder(listener.asBinder()) }

            override fun removeListener(listener: IRemoteDeviceListener) =
                call(3) { writeStrongBinder(listener.asBinder()) }

            override fun jumpToDetail(deviceId: String, subPage: Int) =
                call(4) { writeString(deviceId); writeInt(subPage) }

            override fun controlDevice(deviceId: String, type: Int, propertyId: String, value: Int) =
                call(5) { writeString(deviceId); writeInt(type); writeString(propertyId); writeInt(value) }

            override fun queryInPadDevice(deviceId: String, type: Int, callback: IControlResultCallback) =
                call(6) { writeString(deviceId); writeInt(type); writeStrongBinder(callback.asBinder()) }
        }
    }
}
