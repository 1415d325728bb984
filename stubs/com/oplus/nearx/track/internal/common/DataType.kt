// Stand-in for the tracking SDK's event kind: business or technical; value() is the stored code.
package com.oplus.nearx.track.internal.common

enum class DataType(private val code: Int) {
    BIZ(1),
    TECH(2);

    fun value(): Int = code
}
