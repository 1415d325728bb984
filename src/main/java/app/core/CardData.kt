package app.core

import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.quickapp.utils.CardServiceType

/**
 * A quick-app card's configuration, worked out from its widget code ("type&id&host") by
 * [CardDataFactory]: the card [type], the card instance [config] (the code's id), the [host] it
 * sits on, the kind of card ([serviceType]), how many devices it shows at most
 * ([maxDeviceCount]) and its default [CardSpec][com.oplus.mydevices.domain.entities.model.CardSpec]
 * value ([specJson]).
 */
data class CardData(
    val type: Int,
    val config: Int,
    val host: CardHost,
    val serviceType: CardServiceType,
    val maxDeviceCount: Int,
    val specJson: Int
)
