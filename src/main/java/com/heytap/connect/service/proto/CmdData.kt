/*
 * Defines the CmdData protobuf message for the Wire runtime, with four optional string fields:
 * clientId as tag 1, cmdType as 2, dataPayload as 3 and messageId as 4. Bytes with tags it does
 * not know are kept and written back out. ADAPTER does all encoding, sizing and decoding. The
 * class has no builder, so changed values are made through copy.
 */
package com.heytap.connect.service.proto

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter

import okio.ByteString

class CmdData(
  public val clientId: String? = null,
  public val cmdType: String? = null,
  public val dataPayload: String? = null,
  public val messageId: String? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<CmdData, Nothing>(ADAPTER, unknownFields) {
  /**
   * The builder type is Nothing, so this always throws; create modified instances with copy.
   */
  public override fun newBuilder(): Nothing = throw AssertionError()

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is CmdData) return false
    // Unknown fields count toward equality: two messages with the same four strings but different
    // extra bytes are not equal.
    if (unknownFields != other.unknownFields) return false
    if (clientId != other.clientId) return false
    if (cmdType != other.cmdType) return false
    if (dataPayload != other.dataPayload) return false
    if (messageId != other.messageId) return false
    return true
  }

  public override fun hashCode(): Int {
    // The hash is cached in the base class field, with 0 meaning not computed yet. A message whose
    // real hash is 0, such as one with all fields null, is recomputed on every call. Unknown
    // fields are left out of the hash, which keeps equal messages hashing equal.
    var result = hashCode
    if (result == 0) {
      result = clientId?.hashCode() ?: 0
      result = result * 37 + (cmdType?.hashCode() ?: 0)
      result = result * 37 + (dataPayload?.hashCode() ?: 0)
      result = result * 37 + (messageId?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // Null fields are left out, so a message with every field null prints as CmdData{}.
    if (clientId != null) result += """clientId=$clientId"""
    if (cmdType != null) result += """cmdType=$cmdType"""
    if (dataPayload != null) result += """dataPayload=$dataPayload"""
    if (messageId != null) result += """messageId=$messageId"""
    return result.joinToString(prefix = "CmdData{", separator = ", ", postfix = "}")
  }

  public fun copy(
    clientId: String? = this.clientId,
    cmdType: String? = this.cmdType,
    dataPayload: String? = this.dataPayload,
    messageId: String? = this.messageId,
    unknownFields: ByteString = this.unknownFields
  ): CmdData = CmdData(clientId, cmdType, dataPayload, messageId, unknownFields)

  public companion object {
    // Exposes ADAPTER as a static field to Java callers.
    @JvmField
    public val ADAPTER: ProtoAdapter<CmdData> = object : ProtoAdapter<CmdData>(
      FieldEncoding.LENGTH_DELIMITED, 
      CmdData::class
    ) {
      public override fun encodedSize(`value`: CmdData): Int {
        // encodedSizeWithTag gives 0 for a null value, so absent fields add nothing and an empty
        // message is only as large as its unknown fields.
        var size = value.unknownFields.size
        size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.clientId)
        size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.cmdType)
        size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.dataPayload)
        size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.messageId)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: CmdData) {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.clientId)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.cmdType)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.dataPayload)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.messageId)
        // Unknown fields are written after the known ones, so a decode followed by an encode keeps
        // bytes from newer senders.
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): CmdData {
        var clientId: String? = null
        var cmdType: String? = null
        var dataPayload: String? = null
        var messageId: String? = null
        // forEachTag returns the bytes of every tag read through readUnknownField. If a known tag
        // appears twice, the later value replaces the earlier one.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> clientId = ProtoAdapter.STRING.decode(reader)
            2 -> cmdType = ProtoAdapter.STRING.decode(reader)
            3 -> dataPayload = ProtoAdapter.STRING.decode(reader)
            4 -> messageId = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return CmdData(
          clientId = clientId,
          cmdType = cmdType,
          dataPayload = dataPayload,
          messageId = messageId,
          unknownFields = unknownFields
        )
      }

      // Redaction clears only the unknown fields; all four strings, including dataPayload, are
      // kept.
      public override fun redact(`value`: CmdData): CmdData =
          value.copy(unknownFields = ByteString.EMPTY)
    }
  }
}
