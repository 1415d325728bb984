package com.heytap.connect

import core.BodyConverter
import core.ByteTransform

class ChainedBodyConverter( private val transform : ByteTransform, private val converter : BodyConverter ) : BodyConverter {
    /**
     * Decoding runs the byte transform first, then the converter; encode applies them in reverse.
     */
    override fun decode(body: ByteArray): Any {
        return converter.decode(transform.decode(body))
    }

    override fun encode(body: Any): ByteArray {
        // Throws ClassCastException if transform.encode does not return a ByteArray.
        return transform.encode(converter.encode(body)) as ByteArray
    }
}
