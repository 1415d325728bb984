// Stand-in for the tracking SDK's cloud-config entity of the upload limits.
package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

class AppConfigEntity(
    var uploadIntervalCount: Int = 0,
    var uploadIntervalTime: Long = 0L,
    var hashTimeFrom: Long = 0L,
    var hashTimeUntil: Long = 0L,
    var hashUploadIntervalCount: Int = 0
)
