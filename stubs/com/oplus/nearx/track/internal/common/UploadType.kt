// Stand-in for the tracking SDK's upload mode of an event; value() is the stored code.
package com.oplus.nearx.track.internal.common

enum class UploadType(private val code: Int) {
    REALTIME(0),
    HASH(1),
    TIMING(2);

    fun value(): Int = code
}
