// Stand-in for the tracking SDK's network condition of an upload: any network or Wi-Fi only.
package com.oplus.nearx.track.internal.common

enum class EventNetType {
    NET_TYPE_ALL_NET,
    NET_TYPE_WIFI
}
