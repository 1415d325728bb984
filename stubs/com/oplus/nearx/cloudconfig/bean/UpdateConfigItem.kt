// Stand-in for the cloud-config SDK's server answer for one config (a wire message): its code,
// type (1 database, 2 file, 3 plugin), version and whether it downloads only over Wi-Fi (1).
package com.oplus.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

class UpdateConfigItem(
    val config_code: String? = null,
    val type: Int? = null,
    val version: Int? = null,
    val download_under_wifi: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateConfigItem, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError()

    /**
     * Ignores unknownFields, so items that differ only in fields this class does not know compare
     * equal; a Wire-generated equals also compares unknownFields.
     */
    override fun equals(other: Any?): Boolean =
        other is UpdateConfigItem && config_code == other.config_code && type == other.type &&
            version == other.version && download_under_wifi == other.download_under_wifi

    override fun hashCode(): Int = listOf(config_code, type, version, download_under_wifi).hashCode()

    override fun toString(): String =
        "UpdateConfigItem{config_code=$config_code, type=$type, version=$version, download_under_wifi=$download_under_wifi}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<UpdateConfigItem> = object : ProtoAdapter<UpdateConfigItem>(FieldEncoding.LENGTH_DELIMITED, UpdateConfigItem::class) {
            override fun encodedSize(value: UpdateConfigItem): Int =
                STRING.encodedSizeWithTag(1, value.config_code) +
                    INT32.encodedSizeWithTag(2, value.type) +
                    INT32.encodedSizeWithTag(3, value.version) +
                    INT32.encodedSizeWithTag(4, value.download_under_wifi) +
                    value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: UpdateConfigItem) {
                STRING.encodeWithTag(writer, 1, value.config_code)
                INT32.encodeWithTag(writer, 2, value.type)
                INT32.encodeWithTag(writer, 3, value.version)
                INT32.encodeWithTag(writer, 4, value.download_under_wifi)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): UpdateConfigItem {
                var configCode: String? = null
                var type: Int? = null
                var version: Int? = null
                var downloadUnderWifi: Int? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> configCode = STRING.decode(reader)
                        2 -> type = INT32.decode(reader)
                        3 -> version = INT32.decode(reader)
                        4 -> downloadUnderWifi = INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return UpdateConfigItem(configCode, type, version, downloadUnderWifi, unknownFields)
            }

            // Returns the same instance; a Wire-generated redact returns a copy with the unknown
            // fields cleared.
            override fun redact(value: UpdateConfigItem): UpdateConfigItem = value
        }
    }
}
