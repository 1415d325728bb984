package app.core

/** The devices whose myDeviceId is among [ids], in the order of [ids]; ids with no device are skipped. */
fun List<Device>.filterByIds(ids: List<String>): List<Device> =
    ids.mapNotNull { id -> firstOrNull { it.myDeviceId == id } }
