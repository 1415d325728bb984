// Stand-in for the PantaConnect SDK's IPC to the PantaConnect service. This device has no PantaConnect
// service: every request fails with IpcInterfaceNullPointException, as it does when the service binder is
// missing, and no death callback is ever called.
package com.oplus.pantaconnect.sdk.ipc

import android.os.Bundle
import com.oplus.pantaconnect.sdk.RequestScope
import com.oplus.pantaconnect.sdk.exception.IpcInterfaceNullPointException
import java.util.concurrent.CopyOnWriteArraySet

object AppIpc {
    private fun noService(method: String): Nothing =
        throw IpcInterfaceNullPointException("no PantaConnect service for $method")

    @JvmStatic
    fun remoteRequest(
        scope: RequestScope? = null,
        method: String,
        arg: String? = null,
        data: ByteArray? = null,
        callback: ((ByteArray?) -> Any?)? = null
    ): ByteArray? = noService(method)

    @JvmStatic
    fun remoteRequestBundle(
        scope: RequestScope? = null,
        method: String,
        data: ByteArray? = null,
        bundle: Bundle? = null,
        callback: ((ByteArray?) -> Any?)? = null
    ): ByteArray? = noService(method)

    @JvmStatic
    fun remoteRequestWithBundleResponse(
        scope: RequestScope? = null,
        method: String,
        data: ByteArray? = null,
        callback: (ByteArray?, Bundle) -> Any?
    ): Unit = noService(method)
}

object ServerDeathRecipient {
    private val callbacks = CopyOnWriteArraySet<() -> Unit>()

    @JvmStatic
    fun registerDeathRecipientCallback(callback: () -> Unit) {
        callbacks.add(callback)
    }

    @JvmStatic
    fun unRegisterDeathRecipientCallback(callback: () -> Unit) {
        callbacks.remove(callback)
    }
}
