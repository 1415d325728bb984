// Stand-in for the cloud-config SDK's update-check response (a wire message): the result code
// (200 for success), the configs that changed and the product's highest config version.
package com.oplus.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

/**
 * An update-check response as a protobuf message: int32 result code in field 1, repeated items in
 * 2 and int64 highest version in 3. Decoding always gives a list for item_list, empty when no
 * items came, never null.
 */
class CheckUpdateConfigResponse(
    val error_code: Int? = null,
    val item_list: List<UpdateConfigItem>? = null,
    val product_max_version: Long? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigResponse, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError()

    /**
     * Prints null fields as "null", while Wire's generated toString leaves them out.
     */
    override fun toString(): String =
        "CheckUpdateConfigResponse{error_code=$error_code, item_list=$item_list, product_max_version=$product_max_version}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigResponse> = object : ProtoAdapter<CheckUpdateConfigResponse>(FieldEncoding.LENGTH_DELIMITED, CheckUpdateConfigResponse::class) {
            override fun encodedSize(value: CheckUpdateConfigResponse): Int =
                INT32.encodedSizeWithTag(1, value.error_code) +
                    UpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(2, value.item_list.orEmpty()) +
                    INT64.encodedSizeWithTag(3, value.product_max_version) +
                    value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: CheckUpdateConfigResponse) {
                INT32.encodeWithTag(writer, 1, value.error_code)
                UpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.item_list.orEmpty())
                INT64.encodeWithTag(writer, 3, value.product_max_version)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): CheckUpdateConfigResponse {
                var errorCode: Int? = null
                val itemList = ArrayList<UpdateConfigItem>()
                var productMaxVersion: Long? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> errorCode = INT32.decode(reader)
                        2 -> itemList.add(UpdateConfigItem.ADAPTER.decode(reader))
                        3 -> productMaxVersion = INT64.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return CheckUpdateConfigResponse(errorCode, itemList, productMaxVersion, unknownFields)
            }

            override fun redact(value: CheckUpdateConfigResponse): CheckUpdateConfigResponse = value
        }
    }
}
