package app.core

import com.oplus.mydevices.domain.entities.model.CardModel
import com.oplus.mydevices.domain.entities.model.CardSpec

/**
 * Remembers which product card models (per card spec) have been loaded, and tells listeners when
 * one is.
 */
interface CardModelConfig {
    fun addListener(listener: CardModelListener)

    fun removeListener(listener: CardModelListener)

    fun isCardModelLoaded(device: Device, cardSpec: CardSpec): Boolean

    fun recordCardModelLoaded(cardModels: List<CardModel>)

    fun notifyLoaded(productId: String, cardSpec: CardSpec)

    interface CardModelListener {
        fun onCardModelLoaded(productId: String, cardSpec: CardSpec)
    }
}
