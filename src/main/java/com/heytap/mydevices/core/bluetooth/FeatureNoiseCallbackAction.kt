/*
 * Passes the shared noise feature value, read when called, to the manager's listener if one is
 * set.
 */
package com.heytap.mydevices.core.bluetooth

import kotlin.jvm.internal.Ref

class FeatureNoiseCallbackAction(
    private val manager: AirpodsBluetoothManager,
    private val extendFeature: Ref.IntRef
) {
    fun invokeSuspend(): Unit? {
        return manager.deviceInfoListener?.featureNoiseCallback(extendFeature.element)
    }
}
