/*
 * Turns capsule button clicks into device operations. Each click starts a coroutine on the
 * injected IO dispatcher, which logs and then calls the matching OperationUsecase method with the
 * device id, so the caller returns at once.
 */
package com.oplus.mydevices.capsule

import app.core.CapsuleCardClickApi
import app.core.OperationUsecase
import app.core.Logger2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 *<pre>
 *     desc   : 卡片点击回调事件
 *</pre>
 */
class CapsuleCardClickEvent(
    private val operationUsecase: OperationUsecase,
    private val ioDispatcher: CoroutineDispatcher
) : CapsuleCardClickApi {

    companion object {
        private const val TAG = "CapsuleCardClickEvent"
    }

    override fun clickActiveButton(deviceId: String) {
        // A new scope is made for each click and is never kept or cancelled, so the call runs to
        // its end.
        CoroutineScope(ioDispatcher).launch {
            Logger2.forest.debugWithTag(TAG, "setActive")
            operationUsecase.setActive(deviceId)
        }
    }

    override fun clickConnectButton(deviceId: String) {
        CoroutineScope(ioDispatcher).launch {
            Logger2.forest.debugWithTag(TAG, "connect")
            operationUsecase.connect(deviceId)
        }
    }


}
