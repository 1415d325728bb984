// Stand-in for the vendor conscrypt fork's TLS session-resumption strategy.
package com.heytap.conscrypt

enum class Strategy {
    OPEN,
    GOOGLE_RECOMMEND
}
