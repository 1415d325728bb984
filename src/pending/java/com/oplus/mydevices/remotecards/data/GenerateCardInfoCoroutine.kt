package com.oplus.mydevices.remotecards.data

import android.content.Context
import android.view.View
import app.core.CardDataConverter
import app.core.Device
import app.core.Logger2
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.oplus.mydevices.domain.entities.cards.CardInfo
import com.oplus.mydevices.domain.entities.cards.CardInfoId
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.model.CardModel
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.domain.entities.uidata.UiState

internal class GenerateCardInfoCoroutine(
    private val device: Device,
    private val cardModel: CardModel,
    private val context: Context,
    private val manager: CardsManager,
    private val isForceUpdate: Boolean
) {
    suspend fun invokeSuspend() {
        val deviceId = device.myDeviceId
        val spec: CardSpec = cardModel.spec
        Logger2.d("CardsManager", "generateCardInfo deviceId:$deviceId spec:$spec, deviceType = ${device.deviceType}")
        val coder = CardDataConverter.convert(
            context,
            cardModel,
            device as DeviceInfo,
            manager.languageUsecase::translate,
            manager.supportAppConfigUsecase.isAllowed(device.deviceAppPackage))
        // The existing card is looked up by spec and device id, and only such a card is updated
        // below.
        val originCardInfo = manager.cardInfoMap[CardInfoId(cardModel.spec, deviceId)]
        // With no converter result the method returns before any layout or ui data is built.
        if (coder == null) {
            Logger2.e("CardsManager", "parseData error, uiData is null")
            if (originCardInfo != null && originCardInfo.state != UiState.SUCCESS) {
                val gson = GsonBuilder()
                    .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                    .create()
                val originCardInfoCopy = gson.fromJson(
                    gson.toJson(originCardInfo),
                    CardInfo::class.java
                )
                originCardInfoCopy.state = UiState.ERROR
            }
            return
        }

        coder.setLayoutWidth("line", 1)
        coder.setLayoutHeight("line", 11)
        // The line is hidden for a disconnected headset on a small card with autoSwitch on; the
        // non-short-circuit and evaluates every operand.
        if (!device.isConnected and (device.deviceType == DeviceType.HEADSET) and (cardModel.spec == CardSpec.SMALL) and device.autoSwitch) {
            coder.setVisibility("line", View.GONE)
        }

        if ((device as DeviceInfo).mac != null && device.deviceType == DeviceType.BT_AIRPODS) {
            // The line is shown only while connected and the noise cancelling mode item is present and not "1"
            val modeItem = device.tslItemList!!
                .firstOrNull { it.id == "smartNoiseCancellingMode_16128_2" }
            Logger2.d("CardsManager", "generateCardInfo modeItem: $modeItem")
            if ((device as DeviceInfo).connectState != ConnectState.CONNECTED) {
                coder.setVisibility("line", View.GONE)
            } else if (modeItem == null || modeItem.value?.toString() == "1") {
                coder.setVisibility("line", View.GONE)
            } else {
                coder.setVisibility("line", View.VISIBLE)
            }
        }

        val uiData = coder.createPatch(null, coder.build())
        originCardInfo?.let {
            val gson = GsonBuilder()
                .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                .create()
            // The old instance in the map is not modified; a changed copy replaces it.
            val newCardInfo = gson.fromJson(gson.toJson(it), CardInfo::class.java)
            newCardInfo.uiData = uiData
            // Cards of devices in hiddenDeviceSet get show set to false.
            newCardInfo.show = !manager.hiddenDeviceSet.contains(deviceId)
            // Key and version are concatenated, e.g. "card_" and 3 give "card_3".
            newCardInfo.layoutName = cardModel.layoutKey + cardModel.layoutVersion
            newCardInfo.state = UiState.SUCCESS
            newCardInfo.isForceUpdate = isForceUpdate
            Logger2.d("CardsManager", "generateCardInfo, copyCardInfo")
            manager.cardInfoMap[CardInfoId(cardModel.spec, deviceId)] = newCardInfo
        }
    }
}
