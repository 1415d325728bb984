// Stand-in for the cloud-config SDK's plugin entry of a config manifest (a wire message).
package com.oplus.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

/**
 * Without an equals or hashCode override, two instances with equal fields are unequal here, while
 * a Wire-generated message compares its fields and unknown fields.
 */
class PluginInfo(
    val pluginName: String? = null,
    val md5: String? = null,
    val size: Long? = null,
    val path: String? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<PluginInfo, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError()

    fun copy(
        pluginName: String? = this.pluginName,
        md5: String? = this.md5,
        size: Long? = this.size,
        path: String? = this.path
    ): PluginInfo = PluginInfo(pluginName, md5, size, path, unknownFields)

    override fun toString(): String = "PluginInfo{pluginName=$pluginName, md5=$md5, size=$size, path=$path}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PluginInfo> = object : ProtoAdapter<PluginInfo>(FieldEncoding.LENGTH_DELIMITED, PluginInfo::class) {
            override fun encodedSize(value: PluginInfo): Int =
                STRING.encodedSizeWithTag(1, value.pluginName) +
                    STRING.encodedSizeWithTag(2, value.md5) +
                    INT64.encodedSizeWithTag(3, value.size) +
                    STRING.encodedSizeWithTag(4, value.path) +
                    value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: PluginInfo) {
                STRING.encodeWithTag(writer, 1, value.pluginName)
                STRING.encodeWithTag(writer, 2, value.md5)
                INT64.encodeWithTag(writer, 3, value.size)
                STRING.encodeWithTag(writer, 4, value.path)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): PluginInfo {
                var pluginName: String? = null
                var md5: String? = null
                var size: Long? = null
                var path: String? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> pluginName = STRING.decode(reader)
                        2 -> md5 = STRING.decode(reader)
                        3 -> size = INT64.decode(reader)
                        4 -> path = STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PluginInfo(pluginName, md5, size, path, unknownFields)
            }

            // Keeps the unknown fields, since copy() carries them over; a Wire-generated redact
            // clears them to ByteString.EMPTY.
            override fun redact(value: PluginInfo): PluginInfo = value.copy()
        }
    }
}
