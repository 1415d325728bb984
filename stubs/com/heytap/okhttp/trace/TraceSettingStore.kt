// Stand-in for the vendor HTTP stack's store of trace settings for one product. No trace server
// can be had: the sampling ratio stays unset until settings are given, and uploaded segments are
// only logged.
package com.heytap.okhttp.trace

import app.core.AppLogger
import com.heytap.trace.TraceSegment

class TraceSettingStore(val logger: AppLogger?) {
    /** The sampling ratio (out of 100) of the product's trace settings; null while none arrived. */
    @Volatile
    var sampleRatio: Int? = null

    fun upload(segment: TraceSegment) {
        logger?.log("TraceSettingStore", "no trace server, segment not sent: $segment")
    }
}
