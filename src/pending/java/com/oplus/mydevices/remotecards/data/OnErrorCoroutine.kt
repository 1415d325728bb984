package com.oplus.mydevices.remotecards.data

internal class OnErrorCoroutine(
    private val manager: CardsManager
) {
    suspend fun invokeSuspend() {
        // After an error the manager emits its card list again.
        manager.emitCardInfoList()
    }
}
