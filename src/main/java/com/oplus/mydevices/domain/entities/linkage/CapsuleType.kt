package com.oplus.mydevices.domain.entities.linkage

/**
 * What a capsule (and the seedling card built from it) tells the user. [typeName] is the value
 * carried in the card's data and in the click bundle of its button.
 */
enum class CapsuleType(val typeName: String) {
    CONNECT("connect"),
    SET_ACTIVE("set_active"),
    CONNECTED("connected"),
    AIRPODS_MAX_CONNECTED("airpods_max_connected"),
    LOW_BATTERY("low_battery"),
    DISCONNECT("disconnect")
}
