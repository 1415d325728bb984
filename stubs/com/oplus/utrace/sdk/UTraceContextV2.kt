// Stand-in for the vendor trace SDK's span context: the trace, the current span and its parent.
package com.oplus.utrace.sdk

data class UTraceContextV2(
    val traceID: String,
    val current: String,
    val parent: String?,
    val spanType: Int
)
