/*
 * Carries eleven optional string fields and converts them to and from protocol buffer bytes with
 * the Wire library. Every field sits under one of tags 1 to 11 and is handled by
 * ProtoAdapter.STRING. Null values are skipped on write, and tags that are absent stay null on
 * read. The companion ADAPTER keeps unknown tags in unknownFields when decoding and writes them
 * back when encoding, while redact drops them. Properties are read-only; a changed message is
 * built with copy because newBuilder always throws.
 */
package com.heytap.connect.service.proto

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

/**
 * All eleven strings default to null, which means the field is absent: it is not written, costs no
 * bytes and is left out of toString. The constructor passes unknownFields to the Message base
 * class, and equals and the adapter read it from there.
 */
public class LcConnectionMetaData(
  public val messageId: String? = null,
  public val appPackage: String? = null,
  public val networkType: String? = null,
  public val locationX: String? = null,
  public val locationY: String? = null,
  public val wifi_ssid: String? = null,
  public val model: String? = null,
  public val duid: String? = null,
  public val ouid: String? = null,
  public val ext: String? = null,
  public val serverName: String? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<LcConnectionMetaData, Nothing>(ADAPTER, unknownFields) {
  // This message has no builder.
  public override fun newBuilder(): Nothing {
    // There is no builder for this message, so this line always throws an AssertionError. Use copy
    // to get a modified instance.
    throw AssertionError()
  }

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is LcConnectionMetaData) return false
    // Differing unknown bytes alone make two messages unequal, even when all eleven strings match.
    if (unknownFields != other.unknownFields) return false
    return messageId == other.messageId &&
        appPackage == other.appPackage &&
        networkType == other.networkType &&
        locationX == other.locationX &&
        locationY == other.locationY &&
        wifi_ssid == other.wifi_ssid &&
        model == other.model &&
        duid == other.duid &&
        ouid == other.ouid &&
        ext == other.ext &&
        serverName == other.serverName
  }

  public override fun hashCode(): Int {
    // A value of 0 in the cached hashCode field means it has not been computed yet. Because of
    // that, a message whose fields all hash to 0, including one with every field null, computes
    // its hash again on every call.
    var result = hashCode
    if (result == 0) {
      // The hash folds the fields in declaration order, multiplying by 37 and letting Int overflow
      // wrap. If only messageId is set, with string hash h, the ten later steps give h * 37^10.
      // unknownFields is not hashed, which still keeps equal messages hashing equally.
      result = result * 37 + (messageId?.hashCode() ?: 0)
      result = result * 37 + (appPackage?.hashCode() ?: 0)
      result = result * 37 + (networkType?.hashCode() ?: 0)
      result = result * 37 + (locationX?.hashCode() ?: 0)
      result = result * 37 + (locationY?.hashCode() ?: 0)
      result = result * 37 + (wifi_ssid?.hashCode() ?: 0)
      result = result * 37 + (model?.hashCode() ?: 0)
      result = result * 37 + (duid?.hashCode() ?: 0)
      result = result * 37 + (ouid?.hashCode() ?: 0)
      result = result * 37 + (ext?.hashCode() ?: 0)
      result = result * 37 + (serverName?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    if (messageId != null) result += """messageId=$messageId"""
    if (appPackage != null) result += """appPackage=$appPackage"""
    if (networkType != null) result += """networkType=$networkType"""
    if (locationX != null) result += """locationX=$locationX"""
    if (locationY != null) result += """locationY=$locationY"""
    if (wifi_ssid != null) result += """wifi_ssid=$wifi_ssid"""
    if (model != null) result += """model=$model"""
    if (duid != null) result += """duid=$duid"""
    if (ouid != null) result += """ouid=$ouid"""
    if (ext != null) result += """ext=$ext"""
    if (serverName != null) result += """serverName=$serverName"""
    // Only non-null fields appear, in declaration order, so an instance with every field null
    // prints as LcConnectionMetaData{}.
    return result.joinToString(prefix = "LcConnectionMetaData{", separator = ", ", postfix = "}")
  }

  /**
   * Each argument left out keeps the current value. Passing null clears a field, which leaves it
   * out of the next encode.
   */
  public fun copy(
    messageId: String? = this.messageId,
    appPackage: String? = this.appPackage,
    networkType: String? = this.networkType,
    locationX: String? = this.locationX,
    locationY: String? = this.locationY,
    wifi_ssid: String? = this.wifi_ssid,
    model: String? = this.model,
    duid: String? = this.duid,
    ouid: String? = this.ouid,
    ext: String? = this.ext,
    serverName: String? = this.serverName,
    unknownFields: ByteString = this.unknownFields,
  ): LcConnectionMetaData = LcConnectionMetaData(messageId, appPackage, networkType, locationX, locationY,
      wifi_ssid, model, duid, ouid, ext, serverName, unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<LcConnectionMetaData> = object :
        ProtoAdapter<LcConnectionMetaData>(
      FieldEncoding.LENGTH_DELIMITED,
      LcConnectionMetaData::class
    ) {
      // Wire uses this total as the length prefix when this message is nested inside another, so
      // it must match the bytes encode produces. Each set string costs its tag, a length and its
      // UTF-8 bytes, and a null string costs nothing.
      public override fun encodedSize(`value`: LcConnectionMetaData): Int = 
        ProtoAdapter.STRING.encodedSizeWithTag(1, value.messageId) +
        ProtoAdapter.STRING.encodedSizeWithTag(2, value.appPackage) +
        ProtoAdapter.STRING.encodedSizeWithTag(3, value.networkType) +
        ProtoAdapter.STRING.encodedSizeWithTag(4, value.locationX) +
        ProtoAdapter.STRING.encodedSizeWithTag(5, value.locationY) +
        ProtoAdapter.STRING.encodedSizeWithTag(6, value.wifi_ssid) +
        ProtoAdapter.STRING.encodedSizeWithTag(7, value.model) +
        ProtoAdapter.STRING.encodedSizeWithTag(8, value.duid) +
        ProtoAdapter.STRING.encodedSizeWithTag(9, value.ouid) +
        ProtoAdapter.STRING.encodedSizeWithTag(10, value.ext) +
        ProtoAdapter.STRING.encodedSizeWithTag(11, value.serverName) +
        value.unknownFields.size

      // Fields are written in ascending tag order. A null value writes no tag at all, so a reader
      // cannot tell an omitted field from one that was never set.
      public override fun encode(writer: ProtoWriter, `value`: LcConnectionMetaData) {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.messageId)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.appPackage)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.networkType)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.locationX)
        ProtoAdapter.STRING.encodeWithTag(writer, 5, value.locationY)
        ProtoAdapter.STRING.encodeWithTag(writer, 6, value.wifi_ssid)
        ProtoAdapter.STRING.encodeWithTag(writer, 7, value.model)
        ProtoAdapter.STRING.encodeWithTag(writer, 8, value.duid)
        ProtoAdapter.STRING.encodeWithTag(writer, 9, value.ouid)
        ProtoAdapter.STRING.encodeWithTag(writer, 10, value.ext)
        ProtoAdapter.STRING.encodeWithTag(writer, 11, value.serverName)
        // Unknown fields kept from decode go last, after tag 11, whatever their position was in
        // the bytes that were read.
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): LcConnectionMetaData {
        var messageId: String? = null
        var appPackage: String? = null
        var networkType: String? = null
        var locationX: String? = null
        var locationY: String? = null
        var wifi_ssid: String? = null
        var model: String? = null
        var duid: String? = null
        var ouid: String? = null
        var ext: String? = null
        var serverName: String? = null
        // The block runs once per field, in the order the fields appear in the input. Repeating a
        // known tag overwrites the earlier value, so the last one wins. Any other tag is copied
        // into the ByteString that forEachTag returns.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> messageId = ProtoAdapter.STRING.decode(reader)
            2 -> appPackage = ProtoAdapter.STRING.decode(reader)
            3 -> networkType = ProtoAdapter.STRING.decode(reader)
            4 -> locationX = ProtoAdapter.STRING.decode(reader)
            5 -> locationY = ProtoAdapter.STRING.decode(reader)
            6 -> wifi_ssid = ProtoAdapter.STRING.decode(reader)
            7 -> model = ProtoAdapter.STRING.decode(reader)
            8 -> duid = ProtoAdapter.STRING.decode(reader)
            9 -> ouid = ProtoAdapter.STRING.decode(reader)
            10 -> ext = ProtoAdapter.STRING.decode(reader)
            11 -> serverName = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // Tags missing from the input stay null here, so an empty input gives a message with every
        // field null and empty unknownFields.
        return LcConnectionMetaData(
          messageId = messageId,
          appPackage = appPackage,
          networkType = networkType,
          locationX = locationX,
          locationY = locationY,
          wifi_ssid = wifi_ssid,
          model = model,
          duid = duid,
          ouid = ouid,
          ext = ext,
          serverName = serverName,
          unknownFields = unknownFields
        )
      }

      // All eleven strings pass through unchanged, since none is treated as sensitive. Only the
      // unknown bytes are removed, which keeps unrecognised tags out of a redacted copy.
      public override fun redact(`value`: LcConnectionMetaData): LcConnectionMetaData =
          value.copy(unknownFields = ByteString.EMPTY)
    }
  }
}
