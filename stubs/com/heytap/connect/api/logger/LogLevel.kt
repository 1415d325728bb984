// Stand-in for the long-connection SDK's log level.
package com.heytap.connect.api.logger

enum class LogLevel {
    LEVEL_VERBOSE,
    LEVEL_DEBUG,
    LEVEL_NONE
}
