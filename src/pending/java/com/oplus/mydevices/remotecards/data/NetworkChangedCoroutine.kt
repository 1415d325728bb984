package com.oplus.mydevices.remotecards.data

import app.core.CardsChecker
import app.core.Logger2
import com.oplus.mydevices.domain.entities.config.RefreshParam
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.domain.entities.uidata.UiState

internal suspend fun CardsManager.networkChangedCoroutine(refreshParam: RefreshParam) {
    // 判断网络是否恢复，恢复则更新白名单
    if (refreshParam.isNetworkConnected) {
        Logger2.i("CardsManager", "update whitelist while networkConnected")
        whitelistManager.update()

        if (isDeviceStateError()) {
            Logger2.d("CardsManager", "load devices while isNetwordErrorState")
            devicesRepositoryUsecase.loadDevices()
        }
    }

    // 如果是智能家居设备，需要更新卡片状态
    val smartHomes = getVisibleDevices().filter { it.isSupportSmartHomeDevice }
    // Smart-home cards are refreshed on every network change, connected or not. Both SMALL and
    // MEDIUM cards are rebuilt before a single emit.
    if (smartHomes.isNotEmpty()) {
        Logger2.d("CardsManager", "onNetworkChanged. smartHomeDevices")
        regeneratePackerCardInfoIfNeed()
        CardsChecker.check()
        smartHomes.forEach { device ->
            listOf(CardSpec.SMALL, CardSpec.MEDIUM).forEach { spec -> updateCardInfoOnDeviceChanged(device, spec) }
        }
        emitCardInfoList()
    }

    // 更新在线卡片(错误状态)
    getCardInfoMap().filter { it.value.state == UiState.ERROR }
        .keys
        .groupBy { it.cardSpec }
        .forEach { (cardSpec, ids) ->
            val fitsDevices = ids.mapNotNull { id ->
                getVisibleDevices().find { d ->
                    d.myDeviceId == id.id
                }
            }
            // Error cards are grouped by spec so each spec updates once. An id with no visible
            // device is dropped.
            fitsDevices.updateCardInfoAndEmit(cardSpec)
        }
}
