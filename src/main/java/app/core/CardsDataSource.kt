package app.core

import com.oplus.mydevices.domain.entities.model.CardModel
import com.oplus.mydevices.domain.entities.model.CardSpec

/**
 * The card models of products, for the card UI: which devices a card spec can show, and loading
 * the models a spec needs through the product manager.
 */
class CardsDataSource(private val productManager: ProductManagerApi) {

    fun supportsCardSpec(device: Device, cardSpec: CardSpec): Boolean =
        productManager.isSupportCardSpec(device, cardSpec)

    fun isSupported(device: Device, cardSpec: CardSpec): Boolean = supportsCardSpec(device, cardSpec)

    fun load(
        devices: List<Device>,
        cardSpec: CardSpec,
        onStart: () -> Unit,
        onError: (List<Device>, Int, String) -> Unit,
        onSuccess: (List<CardModel>) -> Unit
    ) {
        productManager.getCardData(devices, cardSpec, onStart, onError, onSuccess)
    }
}
