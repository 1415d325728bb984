// Stand-in for the vendor tracking SDK's (heytap nearx track) stored crash record.
package com.heytap.nearx.track.internal.db

class ExceptionEntity {
    @JvmField
    var moduleId: Long = 0L

    @JvmField
    var moduleVersion: String? = null

    @JvmField
    var exception: String? = null

    @JvmField
    var md5: String? = null

    @JvmField
    var eventTime: Long = 0L

    @JvmField
    var kvProperties: String? = null
}
