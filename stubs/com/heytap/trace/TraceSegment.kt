// Stand-in for the vendor trace SDK's segment: one traced call with its method name and attachments; nothing is uploaded.
package com.heytap.trace

class TraceSegment {
    var methodName: String? = null
    val attachments = LinkedHashMap<String, String?>()

    fun addAttachment(key: String, value: String?) {
        attachments[key] = value
    }
}
