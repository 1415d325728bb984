// Stand-in for the AIDL interface of the vendor system trace service: addTrace over a Binder.
package com.oplus.utrace.lib

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

interface IUTraceService : IInterface {
    /** Hands one record (JSON text) to the service; 0 means accepted. */
    fun addTrace(data: String?): Int

    abstract class Stub : Binder(), IUTraceService {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            if (code == TRANSACTION_ADD_TRACE) {
                data.enforceInterface(DESCRIPTOR)
                val result = addTrace(data.readString())
                reply?.writeNoException()
                reply?.writeInt(result)
                return true
            }
            return super.onTransact(code, data, reply, flags)
        }

        private class Proxy(private val remote: IBinder) : IUTraceService {
            override fun asBinder(): IBinder = remote

            override fun addTrace(data: String?): Int {
                val parcel = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR)
                    parcel.writeString(data)
                    remote.transact(TRANSACTION_ADD_TRACE, parcel, reply, 0)
                    reply.readException()
                    return reply.readInt()
                } finally {
                    reply.recycle()
                    parcel.recycle()
                }
            }
        }

        companion object {
            const val DESCRIPTOR = "com.oplus.utrace.lib.IUTraceService"
            const val TRANSACTION_ADD_TRACE = IBinder.FIRST_CALL_TRANSACTION

            @JvmStatic
            fun asInterface(binder: IBinder?): IUTraceService? {
                if (binder == null) return null
                val local = binder.queryLocalInterface(DESCRIPTOR)
                return local as? IUTraceService ?: Proxy(binder)
            }
        }
    }
}
