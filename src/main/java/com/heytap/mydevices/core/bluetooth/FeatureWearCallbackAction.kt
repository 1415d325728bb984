/*
 * Passes the shared wear feature value, read when called, to the manager's listener if one is set.
 */
package com.heytap.mydevices.core.bluetooth

import kotlin.jvm.internal.Ref

class FeatureWearCallbackAction(
    private val manager: AirpodsBluetoothManager,
    private val wearFeature: Ref.IntRef
) {
    fun invokeSuspend(): Unit? {
        return manager.deviceInfoListener?.featureWearCallback(wearFeature.element)
    }
}
