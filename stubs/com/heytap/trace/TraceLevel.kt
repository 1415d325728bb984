// Stand-in for the vendor trace SDK's level: how much of a request a trace segment records.
package com.heytap.trace

enum class TraceLevel {
    NONE,
    DEFAULT,
    HOST,
    URI,
    FULL
}
