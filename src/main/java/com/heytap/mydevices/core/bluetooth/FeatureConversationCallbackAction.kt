/*
 * Passes the shared conversation feature value, read when called, to the manager's listener if one
 * is set.
 */
package com.heytap.mydevices.core.bluetooth

import kotlin.jvm.internal.Ref

class FeatureConversationCallbackAction(
    private val manager: AirpodsBluetoothManager,
    private val conversationFeature: Ref.IntRef
) {
    fun invokeSuspend(): Unit? {
        return manager.deviceInfoListener?.featureConversationCallback(conversationFeature.element)
    }
}
