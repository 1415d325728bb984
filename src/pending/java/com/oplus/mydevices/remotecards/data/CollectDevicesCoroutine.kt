package com.oplus.mydevices.remotecards.data

import app.core.Rp

internal class CollectDevicesCoroutine(
    private val manager: CardsManager,
) {
    suspend fun invokeSuspend() {
        // collect suspends while the flow runs and passes every emitted list to applyDeviceList.
        Rp.t(manager.cardInfoListState).collect { devices ->
            manager.applyDeviceList(devices)
            Unit
        }
    }
}
