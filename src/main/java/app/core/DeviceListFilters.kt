package app.core

/** The devices whose myDeviceId is not among [hideIds], in their order. */
fun List<Device>.filterHidden(hideIds: List<String>): List<Device> =
    filter { it.myDeviceId !in hideIds }
