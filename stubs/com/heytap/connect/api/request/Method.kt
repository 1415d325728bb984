// Stand-in for the long-connection SDK's HTTP method.
package com.heytap.connect.api.request

enum class Method {
    POST
}
