// Stand-in for the AIDL result callback of the linker device-manager service (com.oplus.linker):
// the service calls it over Binder with the result code of a command.
package app.core

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

interface ControlCallbacks : IInterface {
    fun onResultCode(resultCode: Int)

    /** The receiving side: reads the code of each call and hands it to onResultCode. */
    abstract class ResultCallback : Binder(), ControlCallbacks {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            if (code != IBinder.FIRST_CALL_TRANSACTION) return super.onTransact(code, data, reply, flags)
            data.enforceInterface(DESCRIPTOR)
            onResultCode(data.readInt())
            reply?.writeNoException()
            return true
        }

        companion object {
            const val DESCRIPTOR = "com.oplus.linker.devicemanager.IControlCallback"
        }
    }
}
