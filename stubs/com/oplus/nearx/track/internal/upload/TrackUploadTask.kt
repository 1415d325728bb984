// Stand-in for the tracking SDK's upload of stored events of one kind; no server is called, so
// the events stay stored. The dao and remote settings are typed Any until the project's types
// are in the build.
package com.oplus.nearx.track.internal.upload

import com.oplus.nearx.track.internal.common.EventNetType

class TrackUploadTask(
    val appId: Long,
    val uploadType: Int,
    val dataType: Int,
    val netType: EventNetType,
    val trackEventDao: Any,
    val remoteConfigManager: Any
) {
    /** Runs the upload; the stand-in sends nothing. */
    fun j() {
    }
}
