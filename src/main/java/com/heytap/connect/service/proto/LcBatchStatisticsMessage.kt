/*
 * Holds a batch of statistics events together with a few device and client strings, and turns it
 * into protocol buffer bytes and back through the Wire library. The companion ADAPTER is the only
 * codec. encode writes tags 1 to 7 in order and then any saved unknown bytes, and decode rebuilds
 * an instance one tag at a time. Nested events are sized, written and read by
 * StatisticsMessageEvent.ADAPTER, so this class only frames them under tag 6. Properties are
 * read-only, so a changed message comes from copy.
 */
package com.heytap.connect.service.proto

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.`internal`.redactElements
import okio.ByteString

/**
 * Every field is optional. A null string or an empty eventList counts as absent, so it is neither
 * encoded nor printed. unknownFields keeps the raw bytes of tags this class does not know, so a
 * decode followed by an encode keeps them.
 */
public class LcBatchStatisticsMessage(
  public val time_zone: String? = null,
  public val region_code: String? = null,
  public val region_mark: String? = null,
  public val model: String? = null,
  public val lcId: String? = null,
  public val eventList: List<StatisticsMessageEvent> = emptyList(),
  public val clientPackage: String? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<LcBatchStatisticsMessage, Nothing>(ADAPTER, unknownFields) {
  // This message has no builder.
  public override fun newBuilder(): Nothing {
    // A caller that expects a builder always gets an AssertionError here; copy is the way to get a
    // changed message.
    throw AssertionError()
  }

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is LcBatchStatisticsMessage) return false
    // Unknown bytes are compared first. Two messages with the same known fields but different
    // unrecognised tags are therefore not equal.
    if (unknownFields != other.unknownFields) return false
    return time_zone == other.time_zone &&
        region_code == other.region_code &&
        region_mark == other.region_mark &&
        model == other.model &&
        lcId == other.lcId &&
        eventList == other.eventList &&
        clientPackage == other.clientPackage
  }

  public override fun hashCode(): Int {
    // The cache lives in the Message base class, where 0 means not yet computed. A message whose
    // fields all hash to 0, such as one with every field null and an empty list, is recomputed on
    // every call.
    var result = hashCode
    if (result == 0) {
      // Each step multiplies by 37 and adds the next field, and Int overflow wraps. With only
      // time_zone set to a string whose hash is h, the six later steps give h * 37^6.
      // unknownFields is left out, and equal messages still hash equally.
      result = result * 37 + (time_zone?.hashCode() ?: 0)
      result = result * 37 + (region_code?.hashCode() ?: 0)
      result = result * 37 + (region_mark?.hashCode() ?: 0)
      result = result * 37 + (model?.hashCode() ?: 0)
      result = result * 37 + (lcId?.hashCode() ?: 0)
      result = result * 37 + eventList.hashCode()
      result = result * 37 + (clientPackage?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    if (time_zone != null) result += """time_zone=$time_zone"""
    if (region_code != null) result += """region_code=$region_code"""
    if (region_mark != null) result += """region_mark=$region_mark"""
    if (model != null) result += """model=$model"""
    if (lcId != null) result += """lcId=$lcId"""
    // An empty list is skipped like a null string, so a message with nothing set prints as
    // LcBatchStatisticsMessage{}.
    if (eventList.isNotEmpty()) result += """eventList=$eventList"""
    if (clientPackage != null) result += """clientPackage=$clientPackage"""
    return result.joinToString(prefix = "LcBatchStatisticsMessage{", separator = ", ", postfix = "}")
  }

  /**
   * Any argument left out keeps this instance's value, unknownFields included. The existing
   * eventList reference is handed to the new instance as it is.
   */
  public fun copy(
    time_zone: String? = this.time_zone,
    region_code: String? = this.region_code,
    region_mark: String? = this.region_mark,
    model: String? = this.model,
    lcId: String? = this.lcId,
    eventList: List<StatisticsMessageEvent> = this.eventList,
    clientPackage: String? = this.clientPackage,
    unknownFields: ByteString = this.unknownFields,
  ): LcBatchStatisticsMessage = LcBatchStatisticsMessage(time_zone, region_code, region_mark, model, lcId,
      eventList, clientPackage, unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<LcBatchStatisticsMessage> = object :
        ProtoAdapter<LcBatchStatisticsMessage>(
      FieldEncoding.LENGTH_DELIMITED,
      LcBatchStatisticsMessage::class
    ) {
      // This sum must match what encode writes, because the size is used as the length prefix when
      // this message is nested. A null string adds 0 bytes, and the repeated field adds one tagged
      // entry per event.
      public override fun encodedSize(`value`: LcBatchStatisticsMessage): Int = 
        ProtoAdapter.STRING.encodedSizeWithTag(1, value.time_zone) +
        ProtoAdapter.STRING.encodedSizeWithTag(2, value.region_code) +
        ProtoAdapter.STRING.encodedSizeWithTag(3, value.region_mark) +
        ProtoAdapter.STRING.encodedSizeWithTag(4, value.model) +
        ProtoAdapter.STRING.encodedSizeWithTag(5, value.lcId) +
        StatisticsMessageEvent.ADAPTER.asRepeated().encodedSizeWithTag(6, value.eventList) +
        ProtoAdapter.STRING.encodedSizeWithTag(7, value.clientPackage) +
        value.unknownFields.size

      public override fun encode(writer: ProtoWriter, `value`: LcBatchStatisticsMessage) {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.time_zone)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.region_code)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.region_mark)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.model)
        ProtoAdapter.STRING.encodeWithTag(writer, 5, value.lcId)
        // Each event becomes its own tag-6 record, in list order. An empty list writes nothing.
        StatisticsMessageEvent.ADAPTER.asRepeated().encodeWithTag(writer, 6, value.eventList)
        ProtoAdapter.STRING.encodeWithTag(writer, 7, value.clientPackage)
        // Saved unknown bytes always follow tag 7 on output, wherever they appeared in the input.
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): LcBatchStatisticsMessage {
        var time_zone: String? = null
        var region_code: String? = null
        var region_mark: String? = null
        var model: String? = null
        var lcId: String? = null
        // An input without tag 6 decodes to an empty list, not null.
        val eventList = mutableListOf<StatisticsMessageEvent>()
        var clientPackage: String? = null
        // forEachTag runs the block once per field in input order and returns the bytes that
        // readUnknownField collected. If a string tag repeats, the later value wins.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> time_zone = ProtoAdapter.STRING.decode(reader)
            2 -> region_code = ProtoAdapter.STRING.decode(reader)
            3 -> region_mark = ProtoAdapter.STRING.decode(reader)
            4 -> model = ProtoAdapter.STRING.decode(reader)
            5 -> lcId = ProtoAdapter.STRING.decode(reader)
            6 -> eventList.add(StatisticsMessageEvent.ADAPTER.decode(reader))
            7 -> clientPackage = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return LcBatchStatisticsMessage(
          time_zone = time_zone,
          region_code = region_code,
          region_mark = region_mark,
          model = model,
          lcId = lcId,
          eventList = eventList,
          clientPackage = clientPackage,
          unknownFields = unknownFields
        )
      }

      // None of the strings is treated as sensitive, so all of them survive. Each event goes
      // through its own adapter's redact, and the unknown bytes are dropped.
      public override fun redact(`value`: LcBatchStatisticsMessage): LcBatchStatisticsMessage =
          value.copy(eventList = value.eventList.redactElements(StatisticsMessageEvent.ADAPTER),
          unknownFields = ByteString.EMPTY)
    }
  }
}
