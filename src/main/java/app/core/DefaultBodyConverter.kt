package app.core

import com.heytap.connect.service.proto.DownlinkData

/**
 * The body converter of the smart-home long connection: received bodies are the server's
 * [DownlinkData] messages; sent bodies are wire messages, or text and bytes as [BodyConverter.bytesConverter] makes them.
 */
class DefaultBodyConverter : BodyConverter {
    override fun encode(body: Any): ByteArray =
        if (body is com.squareup.wire.Message<*, *>) body.encode() else BodyConverter.bytesConverter.encode(body)

    override fun decode(body: ByteArray): Any = DownlinkData.ADAPTER.decode(body)
}
