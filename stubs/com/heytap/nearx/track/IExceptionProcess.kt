// Stand-in for the vendor tracking SDK's (heytap nearx track) crash-collection callback. The
// properties object is typed Any until the project's Reportable is in the build.
package com.heytap.nearx.track

interface IExceptionProcess {
    /** Whether the crash belongs to this module. */
    fun filter(thread: Thread, throwable: Throwable): Boolean

    fun getKvProperties(): Any?

    fun getModuleVersion(): String
}
