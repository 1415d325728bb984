/*
 * Defines an immutable protobuf message for a statistics event with five optional fields, plus the
 * Wire adapter that turns it into bytes and back. The adapter writes fields 1 to 5 in tag order,
 * then appends any unknown field bytes carried on the instance. Decoding does the reverse: it
 * reads tags until the message ends, sets the matching fields and keeps unknown tags in
 * unknownFields. Since builders are not supported, copy is the way to derive a changed instance.
 */
package com.heytap.connect.service.proto

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

/**
 * 统计事件数据结构
 */
class StatisticsMessageEvent(
  /** 消息ID */
  val message_id: String? = null,
  /** 消息类型 */
  val message_type: String? = null,
  /** 事件名称 */
  val event_name: String? = null,
  /** 事件时间 */
  val event_time: Long? = null,
  /** 扩展字段 */
  val ext: String? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<StatisticsMessageEvent, Nothing>(ADAPTER, unknownFields) {
  /**
   * No builder exists for this message, so calling this always throws; use copy to change fields.
   */
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is StatisticsMessageEvent) return false
    // Unknown field bytes count toward equality, so two events with identical known fields but
    // different retained unknown data are not equal.
    return unknownFields == other.unknownFields &&
      message_id == other.message_id &&
      message_type == other.message_type &&
      event_name == other.event_name &&
      event_time == other.event_time &&
      ext == other.ext
  }

  override fun hashCode(): Int {
    // The cached hash in the base class starts at 0 and is computed once; if the computed value is
    // 0 (for example, all five fields null), it is recomputed on every call.
    var result = hashCode
    if (result == 0) {
      result = result * 37 + (message_id?.hashCode() ?: 0)
      result = result * 37 + (message_type?.hashCode() ?: 0)
      result = result * 37 + (event_name?.hashCode() ?: 0)
      result = result * 37 + (event_time?.hashCode() ?: 0)
      result = result * 37 + (ext?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = ArrayList<String>()
    // Null fields are left out, so an event with only event_name = "x" prints as
    // StatisticsMessageEvent{event_name=x}.
    message_id?.let { result += """message_id=$it""" }
    message_type?.let { result += """message_type=$it""" }
    event_name?.let { result += """event_name=$it""" }
    event_time?.let { result += """event_time=$it""" }
    ext?.let { result += """ext=$it""" }
    return result.joinToString(prefix = "StatisticsMessageEvent{", separator = ", ", postfix = "}")
  }

  fun copy(
    message_id: String? = this.message_id,
    message_type: String? = this.message_type,
    event_name: String? = this.event_name,
    event_time: Long? = this.event_time,
    ext: String? = this.ext,
    unknownFields: ByteString = this.unknownFields,
  ): StatisticsMessageEvent = StatisticsMessageEvent(message_id, message_type, event_name, event_time, ext,
    unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<StatisticsMessageEvent> = object : ProtoAdapter<StatisticsMessageEvent>(
      FieldEncoding.LENGTH_DELIMITED, 
      StatisticsMessageEvent::class
    ) {
      override fun encodedSize(value: StatisticsMessageEvent): Int {
        var size = value.unknownFields.size
        // A null value has an encoded size of 0 and is never written, so unset fields take no
        // space; this sum must stay in step with encode.
        size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.message_id)
        size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.message_type)
        size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.event_name)
        size += ProtoAdapter.INT64.encodedSizeWithTag(4, value.event_time)
        size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.ext)
        return size
      }

      override fun encode(writer: ProtoWriter, value: StatisticsMessageEvent) {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.message_id)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.message_type)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.event_name)
        ProtoAdapter.INT64.encodeWithTag(writer, 4, value.event_time)
        ProtoAdapter.STRING.encodeWithTag(writer, 5, value.ext)
        // Unknown bytes kept from decoding are written back unchanged after the known fields, so
        // they survive a round trip.
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): StatisticsMessageEvent {
        var message_id: String? = null
        var message_type: String? = null
        var event_name: String? = null
        var event_time: Long? = null
        var ext: String? = null
        val token = reader.beginMessage()
        while (true) {
          // A result of -1 marks the end of this message's bytes.
          val tag = reader.nextTag()
          if (tag == -1) break
          when (tag) {
            1 -> message_id = ProtoAdapter.STRING.decode(reader)
            2 -> message_type = ProtoAdapter.STRING.decode(reader)
            3 -> event_name = ProtoAdapter.STRING.decode(reader)
            4 -> event_time = ProtoAdapter.INT64.decode(reader)
            5 -> ext = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // If a tag repeats in the input, the last value read wins; tags this adapter does not know
        // are gathered here as raw bytes.
        return StatisticsMessageEvent(
          message_id = message_id,
          message_type = message_type,
          event_name = event_name,
          event_time = event_time,
          ext = ext,
          unknownFields = reader.endMessageAndGetUnknownFields(token)
        )
      }

      // Only the unknown fields are cleared; all five known fields stay as they are.
      override fun redact(value: StatisticsMessageEvent): StatisticsMessageEvent =
        value.copy(unknownFields = ByteString.EMPTY)
    }
  }
}
