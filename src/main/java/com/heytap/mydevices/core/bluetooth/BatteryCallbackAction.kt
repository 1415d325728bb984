/*
 * Forwards the battery array from a shared reference to the manager's listener when both are
 * present.
 */
package com.heytap.mydevices.core.bluetooth

import kotlin.jvm.internal.Ref

class BatteryCallbackAction(
    private val batteryInfo: Ref.ObjectRef<IntArray?>,
    private val manager: AirpodsBluetoothManager
) {
    fun invokeSuspend(): Unit? {
        // Returns null when either the array or the listener is null.
        return batteryInfo.element?.let { batteryInfo ->
            manager.deviceInfoListener?.batteryCallback(batteryInfo)
        }
    }
}
