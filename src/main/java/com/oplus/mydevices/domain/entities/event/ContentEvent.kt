package com.oplus.mydevices.domain.entities.event

/**
 * A change of the paired-device table: PairedDeviceDao puts [eventKey] in the "myDeviceEvent"
 * parameter of the change notification, and the listeners compare it with these keys.
 */
enum class ContentEvent(val eventName: String, val eventKey: String) {
    ADD("add", "add"),
    DELETE("delete", "delete"),
    UPDATE("update", "update"),
    CLEAR("clear", "clear"),
}
