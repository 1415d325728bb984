// Stand-in for the vendor HTTP stack's (TapHttp) connection mode of a request.
package com.heytap.common.bean

enum class ConnectMode {
    TCP
}
