/*
 * Suspending extension that returns the Boolean from smartHomeManager.checkDeviceCount for the
 * given count and location.
 */
package com.oplus.mydevices.usecase

suspend fun SmartHomeUsecase.onObserverAllDevices(deviceCount: Int, location: String): Boolean {
    return smartHomeManager.checkDeviceCount(deviceCount, location)
}
