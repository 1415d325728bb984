package com.oplus.mydevices.remotecards.data

import app.core.Logger2
import com.oplus.mydevices.CardsApplication
import com.oplus.mydevices.domain.entities.model.CardModel
import com.oplus.mydevices.domain.entities.model.CardModelId
import com.oplus.mydevices.domain.entities.model.CardSpec

/**
 * 更新卡片信息
 */
internal suspend fun CardsManager.succFuncCoroutine(models: List<CardModel>, cardSpec: CardSpec) {
    // 依据product_id进行卡片信息的更新
    val cardModels = models.filter { cardModel -> cardModel.spec == cardSpec }
    cardModels.forEach { cardModel ->
        Logger2.d("CardsManager", "onSuccFunc: productId=${cardModel.productId}")
        // 根据当前的product_id找到对应的Device，更新卡片信息
        val fitsDevices = getVisibleDevices().filter { device -> device.deviceProductId == cardModel.productId }
        // Several visible devices can share a product id, and each one gets updateCardModel. The
        // map entry, keyed by product id and spec, is rewritten with the same model each time.
        fitsDevices.forEach { device ->
            // 更新内存数据
            getCardModelMap()[CardModelId(device.deviceProductId, cardSpec)] = cardModel

            val context = CardsApplication.appContext
            updateCardModel(context, cardModel, device)
        }
    }

    // 更新CardInfo
    emitCardInfoList()
}
