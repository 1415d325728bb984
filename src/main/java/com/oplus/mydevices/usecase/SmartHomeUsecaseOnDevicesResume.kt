/*
 * Suspending extension that passes the devices and location straight to
 * smartHomeManager.resumeCards.
 */
package com.oplus.mydevices.usecase

import app.core.Device

suspend fun SmartHomeUsecase.onDevicesResume(devices: List<Device>, location: String) {
    smartHomeManager.resumeCards(devices, location)
}
