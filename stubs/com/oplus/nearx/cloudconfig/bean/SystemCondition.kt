// Stand-in for the cloud-config SDK's device conditions sent with an update check (a wire message).
package com.oplus.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

/**
 * There is no copy(), equals or hashCode here, so instances with equal fields are unequal, while a
 * Wire-generated message has copy() and compares its fields and unknown fields.
 */
class SystemCondition(
    val appVersion: String? = null,
    val androidRom: String? = null,
    val colorVersion: String? = null,
    val a16Version: String? = null,
    val androidVersion: String? = null,
    val oplusRomName: String? = null,
    val sdkInt: Int? = null,
    val feature: String? = null,
    val countryCode: String? = null,
    val cloudConfigCtrlVersion: String? = null,
    val safeModel: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<SystemCondition, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError()

    /**
     * Writes every field, with null ones shown as "null"; a Wire-generated toString leaves out
     * fields that are null.
     */
    override fun toString(): String =
        "SystemCondition{appVersion=$appVersion, androidRom=$androidRom, colorVersion=$colorVersion, a16Version=$a16Version, " +
            "androidVersion=$androidVersion, oplusRomName=$oplusRomName, sdkInt=$sdkInt, feature=$feature, countryCode=$countryCode, " +
            "cloudConfigCtrlVersion=$cloudConfigCtrlVersion, safeModel=$safeModel}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<SystemCondition> = object : ProtoAdapter<SystemCondition>(FieldEncoding.LENGTH_DELIMITED, SystemCondition::class) {
            override fun encodedSize(value: SystemCondition): Int =
                STRING.encodedSizeWithTag(1, value.appVersion) +
                    STRING.encodedSizeWithTag(2, value.androidRom) +
                    STRING.encodedSizeWithTag(3, value.colorVersion) +
                    STRING.encodedSizeWithTag(4, value.a16Version) +
                    STRING.encodedSizeWithTag(5, value.androidVersion) +
                    STRING.encodedSizeWithTag(6, value.oplusRomName) +
                    INT32.encodedSizeWithTag(7, value.sdkInt) +
                    STRING.encodedSizeWithTag(8, value.feature) +
                    STRING.encodedSizeWithTag(9, value.countryCode) +
                    STRING.encodedSizeWithTag(10, value.cloudConfigCtrlVersion) +
                    INT32.encodedSizeWithTag(11, value.safeModel) +
                    value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: SystemCondition) {
                STRING.encodeWithTag(writer, 1, value.appVersion)
                STRING.encodeWithTag(writer, 2, value.androidRom)
                STRING.encodeWithTag(writer, 3, value.colorVersion)
                STRING.encodeWithTag(writer, 4, value.a16Version)
                STRING.encodeWithTag(writer, 5, value.androidVersion)
                STRING.encodeWithTag(writer, 6, value.oplusRomName)
                INT32.encodeWithTag(writer, 7, value.sdkInt)
                STRING.encodeWithTag(writer, 8, value.feature)
                STRING.encodeWithTag(writer, 9, value.countryCode)
                STRING.encodeWithTag(writer, 10, value.cloudConfigCtrlVersion)
                INT32.encodeWithTag(writer, 11, value.safeModel)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): SystemCondition {
                val s = arrayOfNulls<String>(12)
                var sdkInt: Int? = null
                var safeModel: Int? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        7 -> sdkInt = INT32.decode(reader)
                        11 -> safeModel = INT32.decode(reader)
                        in 1..10 -> s[tag] = STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return SystemCondition(s[1], s[2], s[3], s[4], s[5], s[6], sdkInt, s[8], s[9], s[10], safeModel, unknownFields)
            }

            // Returns the same instance with its unknown fields; a Wire-generated redact returns a
            // copy whose unknown fields are cleared.
            override fun redact(value: SystemCondition): SystemCondition = value
        }
    }
}
