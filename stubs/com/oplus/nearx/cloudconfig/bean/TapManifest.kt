// Stand-in for the cloud-config SDK's manifest of a plugin config (a wire message): the config id,
// its version, its plugins, extra info, whether plugin paths are resolved, and a state code.
package com.oplus.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

/**
 * The plugin list is kept as passed, so a caller's mutable list can still change it later; a
 * Wire-generated message stores an immutable copy of a repeated field.
 */
class TapManifest(
    val artifactId: String? = null,
    val artifactVersion: Int? = null,
    val pluginList: List<PluginInfo> = emptyList(),
    val extInfo: String? = null,
    val resolved: Boolean? = null,
    val state: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<TapManifest, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError()

    fun copy(
        artifactId: String? = this.artifactId,
        artifactVersion: Int? = this.artifactVersion,
        pluginList: List<PluginInfo> = this.pluginList,
        extInfo: String? = this.extInfo,
        resolved: Boolean? = this.resolved,
        state: Int? = this.state
    ): TapManifest = TapManifest(artifactId, artifactVersion, pluginList, extInfo, resolved, state, unknownFields)

    override fun toString(): String =
        "TapManifest{artifactId=$artifactId, artifactVersion=$artifactVersion, pluginList=$pluginList, extInfo=$extInfo, resolved=$resolved, state=$state}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<TapManifest> = object : ProtoAdapter<TapManifest>(FieldEncoding.LENGTH_DELIMITED, TapManifest::class) {
            override fun encodedSize(value: TapManifest): Int =
                STRING.encodedSizeWithTag(1, value.artifactId) +
                    INT32.encodedSizeWithTag(2, value.artifactVersion) +
                    PluginInfo.ADAPTER.asRepeated().encodedSizeWithTag(3, value.pluginList) +
                    STRING.encodedSizeWithTag(4, value.extInfo) +
                    BOOL.encodedSizeWithTag(5, value.resolved) +
                    INT32.encodedSizeWithTag(6, value.state) +
                    value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: TapManifest) {
                STRING.encodeWithTag(writer, 1, value.artifactId)
                INT32.encodeWithTag(writer, 2, value.artifactVersion)
                PluginInfo.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.pluginList)
                STRING.encodeWithTag(writer, 4, value.extInfo)
                BOOL.encodeWithTag(writer, 5, value.resolved)
                INT32.encodeWithTag(writer, 6, value.state)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): TapManifest {
                var artifactId: String? = null
                var artifactVersion: Int? = null
                val pluginList = ArrayList<PluginInfo>()
                var extInfo: String? = null
                var resolved: Boolean? = null
                var state: Int? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> artifactId = STRING.decode(reader)
                        2 -> artifactVersion = INT32.decode(reader)
                        3 -> pluginList.add(PluginInfo.ADAPTER.decode(reader))
                        4 -> extInfo = STRING.decode(reader)
                        5 -> resolved = BOOL.decode(reader)
                        6 -> state = INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return TapManifest(artifactId, artifactVersion, pluginList, extInfo, resolved, state, unknownFields)
            }

            // Keeps the unknown fields and the plugin entries as they are; a Wire-generated redact
            // clears the unknown fields and redacts each entry of a repeated message field.
            override fun redact(value: TapManifest): TapManifest = value.copy()
        }
    }
}
