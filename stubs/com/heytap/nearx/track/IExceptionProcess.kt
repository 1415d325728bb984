// Stand-in for the vendor tracking SDK's (heytap nearx track) crash-collection callback.
package com.heytap.nearx.track

import app.core.Reportable

interface IExceptionProcess {
    /** Whether the crash belongs to this module. */
    fun filter(thread: Thread, throwable: Throwable): Boolean

    fun getKvProperties(): Reportable?

    fun getModuleVersion(): String
}
