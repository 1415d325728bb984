package app.core

import com.oplus.mydevices.domain.entities.model.CardModel
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.domain.entities.requestbean.ProductModelResponseBean

/**
 * The card models of products, for the card UI: which devices a card spec can show, and loading
 * the models a spec needs through the product manager.
 */
class CardsDataSource(private val productManager: ProductManagerApi) {

    fun supportsCardSpec(device: Device, cardSpec: CardSpec): Boolean =
        productManager.isSupportCardSpec(device, cardSpec)

    fun isSupported(device: Device, cardSpec: CardSpec): Boolean = supportsCardSpec(device, cardSpec)

    /** Loads the white list of supported products again. */
    fun updateWhiteList() = productManager.updateWhiteList()

    fun load(
        devices: List<Device>,
        cardSpec: CardSpec,
        onStart: () -> Unit,
        onError: (List<Device>, Int, String) -> Unit,
        onSuccess: (List<CardModel>) -> Unit
    ) {
        productManager.getCardData(devices, cardSpec, onStart, onError, onSuccess)
    }

    /** The product models of the support category [category], for the supported-devices screens. */
    fun queryProductModels(
        category: Int,
        onStart: () -> Unit,
        onSuccess: (ProductModelResponseBean) -> Unit,
        onError: (Int, String) -> Unit
    ) {
        productManager.getModelList(category, onStart, onSuccess, onError)
    }
}
