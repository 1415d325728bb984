// Stand-in for the tracking SDK's upload of one recorded event; no server is called. The upload
// parameters are typed Any until the project's types are in the build.
package com.oplus.nearx.track.internal.upload

import com.oplus.nearx.track.internal.record.TrackBean

class TrackUploadWithTrackBeanTask(
    val appId: Long,
    val uploadParam: Any?,
    val typeParam: Any?,
    val trackBean: TrackBean,
    val remoteConfigManager: Any
) {
    /** Runs the upload; the stand-in sends nothing. */
    fun f() {
    }
}
