// Stand-in for the vendor trace SDK's segment: one traced call with its ids, timing, outcome,
// method name and attachments; nothing is uploaded by the stand-in.
package com.heytap.trace

class TraceSegment {
    var traceId: String? = null
    var level: String? = null
    var serverIp: String? = null
    var endTime: Long = 0L
    var status: String? = null
    var errorMsg: String? = null
    private var methodName: String? = null
    private val attachments = LinkedHashMap<String, String?>()

    fun setMethodName(name: String?) {
        methodName = name
    }

    fun addAttachment(key: String, value: String?) {
        attachments[key] = value
    }

    override fun toString(): String =
        "TraceSegment(traceId=$traceId, level=$level, methodName=$methodName, serverIp=$serverIp, endTime=$endTime, " +
            "status=$status, errorMsg=$errorMsg, attachments=$attachments)"
}
