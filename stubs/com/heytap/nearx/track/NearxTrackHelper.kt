// Stand-in for the vendor tracking SDK's (heytap nearx track) initialisation flag; the stand-in
// is never initialised, so callers skip tracking.
package com.heytap.nearx.track

object NearxTrackHelper {
    @JvmField
    var hasInit: Boolean = false
}
