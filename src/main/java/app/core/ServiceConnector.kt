package app.core

import android.os.IInterface

/**
 * A bound-service connection to the other process: CoreServiceConnManager on the UI side binds
 * the core service, UiServiceConnManager on the core side binds the UI service.
 */
interface ServiceConnector {

    /** The service's binder interface, binding first and waiting a short while when not connected. */
    fun getService(): IInterface?

    /** Starts binding; [callback] gets the connection state. False when already connected or binding failed. */
    fun bind(callback: ((Int) -> Unit)? = null): Boolean

    fun unbind(): Boolean
}
