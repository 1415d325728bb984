// Stand-in for the vendor HTTP stack's (TapHttp) connection reuse mode of a request.
package com.heytap.common.bean

enum class ReUseMode {
    ALL
}
