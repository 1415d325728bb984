package app.core

import com.oplus.mydevices.domain.entities.contract.UiContract

import com.oplus.mydevices.domain.entities.cards.CardInfo
import com.oplus.mydevices.domain.entities.model.CardSpec
import kotlinx.coroutines.flow.SharedFlow

/** The card process's list of device cards: the devices shown and the card info built for them. */
interface CardsManagerApi : UiContract {
    override fun create()

    override fun release()

    fun getVisibleDevices(): List<Device>

    fun getDevice(deviceId: String): Device?

    /** Builds the card info of [devices] (all visible devices when null) for [cardSpec]. */
    fun updateCardInfo(devices: List<Device>?, cardSpec: CardSpec)

    fun getCardInfoListFlow(): SharedFlow<List<CardInfo>>

    fun getCardInfoListCache(): List<CardInfo>?
}
