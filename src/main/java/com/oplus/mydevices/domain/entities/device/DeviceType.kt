/*
 * Lists device kinds, each tied to a type string, and maps a type string back to its kind.
 */
package com.oplus.mydevices.domain.entities.device

/**
 * Description: 设备类型
 */
enum class DeviceType(val typeName: String) {
    TV("tv"),
    WATCH("watch"),
    WRISTBAND("wristband"),
    HEADSET("headset"),
    LAMP("lamp"),
    AIR_CONDITIONER("air-conditioner"),
    COMPUTER("computer"),
    MACBOOK("MACBOOK"),
    IMAC("IMAC"),
    PAD("pad"),
    CAR("car"),
    PENCIL("pencil"),
    PHONE("phone"),
    IPHONE("iphone"),
    CAMERA("camera"),
    KEYBOARD("keyboard"),
    BTDEVICE("bt-device"),
    BT_AIRPODS("bt-airpods"),
    BT_HEADSET("bt-headset"),
    BT_SPEAKER("bt-speaker"),
    OTHER("other"),
    Empty("empty"),
    ;

    companion object {
        /**
         * Scans entries in declared order with an exact, case-sensitive match, so "macbook" or
         * "Phone" gets no match and returns OTHER, never Empty.
         */
        fun getDeviceType(typeName: String): DeviceType {
            for (deviceType in values()) {
                if (deviceType.typeName == typeName) {
                    return deviceType
                }
            }
            return OTHER
        }
    }
}
