/*
 * Reports the shared wear status to the manager's listener, skipping the call when the status is
 * -1.
 */
package com.heytap.mydevices.core.bluetooth

import kotlin.jvm.internal.Ref

class WearStatusCallbackAction(
    private val wearStatus: Ref.IntRef,
    private val manager: AirpodsBluetoothManager
) {
    fun invokeSuspend() {
        if (wearStatus.element != -1) {
            manager.deviceInfoListener?.getWearStatus(wearStatus.element)
        }
    }
}
