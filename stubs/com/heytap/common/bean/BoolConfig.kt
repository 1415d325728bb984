// Stand-in for the vendor HTTP stack's (TapHttp) three-state request option: NONE leaves the default.
package com.heytap.common.bean

enum class BoolConfig {
    NONE,
    TRUE
}
