package app.core

/** The core module's DeviceStateStore: the state of the devices as the given DevicesStore holds them. */
class DeviceStateStore(private val devicesStore: DevicesStore)
