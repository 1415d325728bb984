package com.oplus.mydevices.smarthome

internal suspend fun SmartHomeManager.dispatchFetchDeviceListErrorAction(code: Int) {
    // Forwards the code unchanged to dispatchFetchDeviceListError.
    dispatchFetchDeviceListError(code)
}
