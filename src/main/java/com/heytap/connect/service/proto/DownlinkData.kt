/*
 * Defines the DownlinkData protobuf message for the Wire runtime, with four optional string
 * fields: clientId as tag 1, dataPayload as 2, messageId as 3 and cmdLatest as 4. Its tag layout
 * differs from CmdData's, so bytes written for one type decode into different fields of the other;
 * for example, a CmdData cmdType read as DownlinkData lands in dataPayload. ADAPTER converts to
 * and from bytes, unknown tags are kept, and changes are made through copy.
 */
package com.heytap.connect.service.proto

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter

import okio.ByteString

class DownlinkData(
  public val clientId: String? = null,
  public val dataPayload: String? = null,
  public val messageId: String? = null,
  public val cmdLatest: String? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<DownlinkData, Nothing>(ADAPTER, unknownFields) {
  /**
   * There is no builder, and calling this always throws AssertionError.
   */
  public override fun newBuilder(): Nothing = throw AssertionError()

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is DownlinkData) return false
    // Two messages whose four strings are equal but whose unknown bytes differ are not equal.
    if (unknownFields != other.unknownFields) return false
    if (clientId != other.clientId) return false
    if (dataPayload != other.dataPayload) return false
    if (messageId != other.messageId) return false
    if (cmdLatest != other.cmdLatest) return false
    return true
  }

  public override fun hashCode(): Int {
    // The hash is computed once and stored in the base class field, and a stored 0 triggers a new
    // computation. For example, a message with every field null hashes to 0 on every call. Unknown
    // fields do not take part in the hash.
    var result = hashCode
    if (result == 0) {
      result = clientId?.hashCode() ?: 0
      result = result * 37 + (dataPayload?.hashCode() ?: 0)
      result = result * 37 + (messageId?.hashCode() ?: 0)
      result = result * 37 + (cmdLatest?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // Only fields that are not null are printed, in tag order.
    if (clientId != null) result += """clientId=$clientId"""
    if (dataPayload != null) result += """dataPayload=$dataPayload"""
    if (messageId != null) result += """messageId=$messageId"""
    if (cmdLatest != null) result += """cmdLatest=$cmdLatest"""
    return result.joinToString(prefix = "DownlinkData{", separator = ", ", postfix = "}")
  }

  public fun copy(
    clientId: String? = this.clientId,
    dataPayload: String? = this.dataPayload,
    messageId: String? = this.messageId,
    cmdLatest: String? = this.cmdLatest,
    unknownFields: ByteString = this.unknownFields
  ): DownlinkData = DownlinkData(clientId, dataPayload, messageId, cmdLatest, unknownFields)

  public companion object {
    // Makes ADAPTER a plain static field for Java code.
    @JvmField
    public val ADAPTER: ProtoAdapter<DownlinkData> = object : ProtoAdapter<DownlinkData>(
      FieldEncoding.LENGTH_DELIMITED, 
      DownlinkData::class
    ) {
      public override fun encodedSize(`value`: DownlinkData): Int {
        // The size starts from the raw unknown bytes and adds one tagged entry for each field that
        // is not null; null fields contribute 0.
        var size = value.unknownFields.size
        size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.clientId)
        size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.dataPayload)
        size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.messageId)
        size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.cmdLatest)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: DownlinkData) {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.clientId)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.dataPayload)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.messageId)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.cmdLatest)
        // Writing unknown bytes last keeps fields this type does not define through a decode and
        // encode round trip.
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): DownlinkData {
        var clientId: String? = null
        var dataPayload: String? = null
        var messageId: String? = null
        var cmdLatest: String? = null
        // Any tag outside 1 to 4 is passed to readUnknownField and collected into the returned
        // bytes. A known tag that repeats keeps its last value.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> clientId = ProtoAdapter.STRING.decode(reader)
            2 -> dataPayload = ProtoAdapter.STRING.decode(reader)
            3 -> messageId = ProtoAdapter.STRING.decode(reader)
            4 -> cmdLatest = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return DownlinkData(
          clientId = clientId,
          dataPayload = dataPayload,
          messageId = messageId,
          cmdLatest = cmdLatest,
          unknownFields = unknownFields
        )
      }

      // Only the unknown bytes are removed; the known strings stay unchanged.
      public override fun redact(`value`: DownlinkData): DownlinkData =
          value.copy(unknownFields = ByteString.EMPTY)
    }
  }
}
