// Stand-in for the cloud-config SDK's update-check request (a wire message).
package com.oplus.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

class CheckUpdateConfigRequest(
    val config_code: List<String> = emptyList(),
    val product_id: String? = null,
    val system_condition: SystemCondition? = null,
    val system_code: Map<String, String> = emptyMap(),
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigRequest, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun toString(): String =
        "CheckUpdateConfigRequest{config_code=$config_code, product_id=$product_id, system_condition=$system_condition, system_code=$system_code}"

    companion object {
        private val systemCodeAdapter: ProtoAdapter<Map<String, String>> by lazy {
            ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING)
        }

        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigRequest> = object : ProtoAdapter<CheckUpdateConfigRequest>(FieldEncoding.LENGTH_DELIMITED, CheckUpdateConfigRequest::class) {
            override fun encodedSize(value: CheckUpdateConfigRequest): Int =
                STRING.asRepeated().encodedSizeWithTag(1, value.config_code) +
                    STRING.encodedSizeWithTag(2, value.product_id) +
                    SystemCondition.ADAPTER.encodedSizeWithTag(3, value.system_condition) +
                    systemCodeAdapter.encodedSizeWithTag(4, value.system_code) +
                    value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: CheckUpdateConfigRequest) {
                STRING.asRepeated().encodeWithTag(writer, 1, value.config_code)
                STRING.encodeWithTag(writer, 2, value.product_id)
                SystemCondition.ADAPTER.encodeWithTag(writer, 3, value.system_condition)
                systemCodeAdapter.encodeWithTag(writer, 4, value.system_code)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): CheckUpdateConfigRequest {
                val configCode = ArrayList<String>()
                var productId: String? = null
                var systemCondition: SystemCondition? = null
                val systemCode = LinkedHashMap<String, String>()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> configCode.add(STRING.decode(reader))
                        2 -> productId = STRING.decode(reader)
                        3 -> systemCondition = SystemCondition.ADAPTER.decode(reader)
                        4 -> systemCode.putAll(systemCodeAdapter.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return CheckUpdateConfigRequest(configCode, productId, systemCondition, systemCode, unknownFields)
            }

            override fun redact(value: CheckUpdateConfigRequest): CheckUpdateConfigRequest = value
        }
    }
}
