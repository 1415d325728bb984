package com.oplus.mydevices.remotecards.data

internal class DevicesCoroutine(
    private val manager: CardsManager
) {
    suspend fun invokeSuspend() {
        // Suspends until the repository's refreshAllDevices call returns.
        this.manager.devicesRepositoryUsecase.refreshAllDevices()
    }
}
