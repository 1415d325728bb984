// Stand-in for the long-connection SDK's server environment.
package com.heytap.connect

enum class Env {
    DEV,
    TEST,
    RELEASE
}
