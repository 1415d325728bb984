/*
 * Passes the shared extended feature mask, read when called, to the manager's listener if one is
 * set.
 */
package com.heytap.mydevices.core.bluetooth

import kotlin.jvm.internal.Ref

class FeatureMaskCallbackAction(
    private val manager: AirpodsBluetoothManager,
    private val extendFeatureMask: Ref.IntRef
) {
    fun invokeSuspend(): Unit? {
        return manager.deviceInfoListener?.featureMaskCallback(extendFeatureMask.element)
    }
}
