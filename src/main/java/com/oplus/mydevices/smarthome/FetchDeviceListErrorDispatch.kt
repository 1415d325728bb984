package com.oplus.mydevices.smarthome

internal suspend fun SmartHomeManager.dispatchFetchDeviceListErrorAction(code: Int) {
    // Forwards the code unchanged to onFetchDeviceListError.
    onFetchDeviceListError(code)
}
