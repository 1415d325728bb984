/*
 * Passes the model string held in the reference to the info listener, skipping null.
 */
package com.heytap.mydevices.core.bluetooth

import kotlin.jvm.internal.Ref

internal fun AirpodsBluetoothManager.notifyDeviceModel(deviceModel: Ref.ObjectRef<String?>) {
    val element = deviceModel.element ?: return
    deviceInfoListener?.deviceModelCallback(element)
}
