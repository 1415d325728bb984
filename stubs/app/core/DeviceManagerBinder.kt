// Stand-in for the AIDL interface of the linker device-manager service (com.oplus.linker,
// DeviceManagerService), a host program: the client side, each call sent over the service's Binder.
package app.core

import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import com.oplus.linker.devicemanager.device.SynergyDeviceInfoInternal

interface DeviceManagerBinder : IInterface {
    fun getDeviceList(callback: IDeviceInfoCallback)
    fun getDeviceListWithIds(deviceIds: List<String>?, callback: IDeviceInfoCallback)
    fun jumpToDetailPanel(deviceId: String, operatePhase: Int)
    fun controlDevice(deviceId: String, deviceType: Int, propertyId: String, value: String)
    fun queryDeviceState(deviceId: String, deviceType: Int, callback: ControlCallbacks)
    fun registerDeviceChangeListener(listener: DeviceInfoObserver)
    fun unregisterDeviceChangeListener(listener: DeviceInfoObserver)
    fun notifyDeviceCenterState(isShow: Boolean, deviceIds: List<String>)
    fun transformTvAssistantDevice(deviceInfoList: List<SynergyDeviceInfoInternal>)

    /**
     * Stub here only offers asInterface and has no receiving side, unlike an AIDL-generated Stub,
     * which is an abstract Binder that also dispatches incoming calls in onTransact.
     */
    object Stub {
        const val DESCRIPTOR = "com.oplus.linker.devicemanager.IDeviceManager"

        @JvmStatic
        fun asInterface(binder: IBinder?): DeviceManagerBinder? {
            if (binder == null) return null
            return binder.queryLocalInterface(DESCRIPTOR) as? DeviceManagerBinder ?: Proxy(binder)
        }

        /** Writes each call into a Parcel in argument order and transacts it, one code per method. */
        private class Proxy(private val remote: IBinder) : DeviceManagerBinder {
            override fun asBinder(): IBinder = remote

            private fun call(code: Int, write: Parcel.() -> Unit) {
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR)
                    data.write()
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + code, data, reply, 0)
                    reply.readException()
                } finally {
                    reply.recycle()
                    data.recycle()
                }
            }

            override fun getDeviceList(callback: IDeviceInfoCallback) =
                call(0) { writeStrongBinder(callback.asBinder()) }

            override fun getDeviceListWithIds(deviceIds: List<String>?, callback: IDeviceInfoCallback) =
                call(1) { writeStringList(deviceIds); writeStrongBinder(callback.asBinder()) }

            override fun jumpToDetailPanel(deviceId: String, operatePhase: Int) =
                call(2) { writeString(deviceId); writeInt(operatePhase) }

            override fun controlDevice(deviceId: String, deviceType: Int, propertyId: String, value: String) =
                call(3) { writeString(deviceId); writeInt(deviceType); writeString(propertyId); writeString(value) }

            override fun queryDeviceState(deviceId: String, deviceType: Int, callback: ControlCallbacks) =
                call(4) { writeString(deviceId); writeInt(deviceType); writeStrongBinder(callback.asBinder()) }

            override fun registerDeviceChangeListener(listener: DeviceInfoObserver) =
                call(5) { writeStrongBinder(listener.asBinder()) }

            override fun unregisterDeviceChangeListener(listener: DeviceInfoObserver) =
                call(6) { writeStrongBinder(listener.asBinder()) }

            override fun notifyDeviceCenterState(isShow: Boolean, deviceIds: List<String>) =
                call(7) { writeInt(if (isShow) 1 else 0); writeStringList(deviceIds) }

            override fun transformTvAssistantDevice(deviceInfoList: List<SynergyDeviceInfoInternal>) =
                call(8) { writeTypedList(deviceInfoList) }
        }
    }
}
