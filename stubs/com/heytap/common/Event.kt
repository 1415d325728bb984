// Stand-in for the vendor HTTP stack's (TapHttp) call event type, reported to event handlers.
package com.heytap.common

enum class Event {
    CONNECTION_FAILED
}
