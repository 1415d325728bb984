package com.oplus.mydevices.usecase

import app.core.SmartHomeManagerApi

/**
 * The smart-home use case: its actions (onDevicesResume, onObserverAllDevices) go to the
 * smart-home store.
 */
class SmartHomeUsecase(
    val smartHomeManager: SmartHomeManagerApi
)
