package com.oplus.mydevices.remotecards.data

import app.core.o
import com.oplus.mydevices.domain.entities.cards.CardInfo
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

internal suspend fun CardsManager.flatMapLatestCoroutine(collector: FlowCollector<List<CardInfo>>, isRefreshFromCache: Boolean) {
    // The reload runs in its own coroutine so observing starts at once. refreshingState is cleared
    // without waiting for the reload.
    if (isRefreshFromCache) {
        // 启动协程重新加载设备
        scope.launch { devicesRepositoryUsecase.loadDevices() }
        refreshingState.value = false
    }

    // 监听设备变化
    collector.emitAll(devicesRepositoryUsecase.observeDevices().map { devices -> onDevicesChanged(devices) }.o())
}
