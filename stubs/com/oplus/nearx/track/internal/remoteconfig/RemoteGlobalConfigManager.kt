// Stand-in for the tracking SDK's global remote settings. With no server there are none: the
// backup upload host is empty, and the callers then upload nothing.
package com.oplus.nearx.track.internal.remoteconfig

class RemoteGlobalConfigManager private constructor() {
    companion object h {
        /** The backup upload host. */
        @JvmStatic
        fun d(): String = ""
    }
}
