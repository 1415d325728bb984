// Stand-in for the vendor fork of netty-codec-mqtt's message: a netty fixed header with the
// fork's own variable header and payload (the fork's CONNECT, PUBLISH and PUBACK headers carry
// vendor fields). content() is the payload. The fork's encoder and decoder are not part of the
// stand-in: the vendor's wire format is not known.
package com.heytap.push.codec.mqtt

import io.netty.handler.codec.DecoderResult
import io.netty.handler.codec.mqtt.MqttFixedHeader

open class MqttMessage @JvmOverloads constructor(
    private val fixedHeader: MqttFixedHeader,
    private val variableHeader: Any? = null,
    private val payload: Any? = null
) {
    /** How decoding this message went; a message made here counts as decoded. */
    @Volatile
    private var decoderResult: DecoderResult = DecoderResult.SUCCESS

    fun decoderResult(): DecoderResult = decoderResult

    fun setDecoderResult(result: DecoderResult) {
        decoderResult = result
    }

    fun fixedHeader(): MqttFixedHeader = fixedHeader

    open fun variableHeader(): Any? = variableHeader

    open fun payload(): Any? = payload

    fun content(): Any? = payload

    override fun toString(): String =
        "${javaClass.simpleName}[fixedHeader=$fixedHeader, variableHeader=$variableHeader, payload=$payload]"
}
