/*
 * Passes the shared monaural switch support value, read when called, to the manager's listener;
 * returns null without a listener.
 */
package com.heytap.mydevices.core.bluetooth

import kotlin.jvm.internal.Ref

class FeatureSupportMonauralSwitchCallbackAction(
    private val manager: AirpodsBluetoothManager,
    private val supportMonauralSwitch: Ref.IntRef
) {
    fun invokeSuspend(): Unit? {
        return manager.deviceInfoListener?.featureSupportMonauralSwitchCallback(supportMonauralSwitch.element)
    }
}
