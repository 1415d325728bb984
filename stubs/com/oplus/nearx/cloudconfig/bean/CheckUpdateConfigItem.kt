// Stand-in for the cloud-config SDK's request entry for one config (a wire message): its code and local version.
package com.oplus.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

/**
 * One config's code (field 1, string) and local version (field 2, int32) as a protobuf message,
 * with unknown fields kept. Unlike a Wire-generated message, it defines no equals or hashCode, so
 * two items compare by identity.
 */
class CheckUpdateConfigItem(
    val config_code: String? = null,
    val version: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigItem, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun toString(): String = "CheckUpdateConfigItem{config_code=$config_code, version=$version}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigItem> = object : ProtoAdapter<CheckUpdateConfigItem>(FieldEncoding.LENGTH_DELIMITED, CheckUpdateConfigItem::class) {
            override fun encodedSize(value: CheckUpdateConfigItem): Int =
                STRING.encodedSizeWithTag(1, value.config_code) + INT32.encodedSizeWithTag(2, value.version) + value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: CheckUpdateConfigItem) {
                STRING.encodeWithTag(writer, 1, value.config_code)
                INT32.encodeWithTag(writer, 2, value.version)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): CheckUpdateConfigItem {
                var configCode: String? = null
                var version: Int? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> configCode = STRING.decode(reader)
                        2 -> version = INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return CheckUpdateConfigItem(configCode, version, unknownFields)
            }

            override fun redact(value: CheckUpdateConfigItem): CheckUpdateConfigItem = value
        }
    }
}
