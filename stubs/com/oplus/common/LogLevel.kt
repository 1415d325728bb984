// Stand-in for the cloud-config SDK's log level (com.oplus.common).
package com.oplus.common

enum class LogLevel {
    LEVEL_VERBOSE,
    LEVEL_ERROR
}
