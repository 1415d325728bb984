/*
 * Reports the wear state to the manager's listener only when the wear-modify flag is true.
 */
package com.heytap.mydevices.core.bluetooth

class WearSwitchStatusCallbackAction(
    private val wearModify: Boolean,
    private val manager: AirpodsBluetoothManager,
    private val wearState: Int
) {
    fun invokeSuspend() {
        if (wearModify) {
            manager.deviceInfoListener?.wearSwitchStatus(wearState)
        }
    }
}
