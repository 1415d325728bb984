// Stand-in for the vendor HTTP DNS environment selector.
package com.heytap.httpdns.env

enum class ApiEnv {
    RELEASE,
    DEV
}
