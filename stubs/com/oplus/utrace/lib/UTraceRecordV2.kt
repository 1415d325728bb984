// Stand-in for the vendor trace SDK's record sent to the system trace service, with its codes.
package com.oplus.utrace.lib

import org.json.JSONObject

data class UTraceRecordV2(
    val traceID: String,
    val spanID: String,
    val parentID: String?,
    val callerName: String,
    val startTime: Long,
    val endTime: Long,
    val status: Int,
    val info: String,
    val statusCode: Int,
    val hasError: Int,
    val recordType: Int,
    val spanType: Int,
    val tags: Map<String, String>
) {
    enum class RecordType(val value: Int) {
        START(0),
        END(1),
        ERROR(2)
    }

    enum class Status(val value: Int) {
        START(0)
    }

    enum class StatusError(val value: Int) {
        NO_ERROR(0)
    }

    /** The whole record, as JSON text. */
    fun toTraceData(): String = JSONObject()
        .put("traceID", traceID)
        .put("spanID", spanID)
        .put("parentID", parentID ?: "")
        .put("callerName", callerName)
        .put("startTime", startTime)
        .put("endTime", endTime)
        .put("status", status)
        .put("info", info)
        .put("statusCode", statusCode)
        .put("hasError", hasError)
        .put("recordType", recordType)
        .put("spanType", spanType)
        .put("tags", JSONObject(tags))
        .toString()

    /** The span's status only, as JSON text. */
    fun toStatusData(): String = JSONObject()
        .put("traceID", traceID)
        .put("spanID", spanID)
        .put("status", status)
        .put("hasError", hasError)
        .put("statusCode", statusCode)
        .put("recordType", recordType)
        .toString()
}
