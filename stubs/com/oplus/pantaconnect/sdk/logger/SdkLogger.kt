// Stand-in for the PantaConnect SDK's SdkLogger: writes to the Android log under the given tag.
package com.oplus.pantaconnect.sdk.logger

import android.util.Log

class SdkLogger private constructor(private val tag: String) {
    fun debug(message: String?) {
        Log.d(tag, message.toString())
    }

    fun info(message: String?) {
        Log.i(tag, message.toString())
    }

    fun warning(message: String?) {
        Log.w(tag, message.toString())
    }

    fun error(message: String?) {
        Log.e(tag, message.toString())
    }

    companion object {
        @JvmStatic
        fun getDefault(tag: String): SdkLogger = SdkLogger(tag)
    }
}
