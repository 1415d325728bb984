// Stand-in for the vendor HTTP stack's (TapHttp) log level.
package com.heytap.common

enum class LogLevel {
    LEVEL_NONE
}
