// Stand-in for the cloud-config SDK's server environment. Only the release environment is known
// to the stand-in, which has no test server.
package com.oplus.nearx.cloudconfig

enum class Env {
    RELEASE;

    fun isDebug(): Boolean = this != RELEASE

    /** The update URL of the test server; the stand-in has none. */
    fun testUpdateUrl(): String = ""
}
