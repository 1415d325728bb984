package app.core

import com.oplus.mydevices.domain.entities.contract.UiContract
import com.oplus.mydevices.domain.entities.model.CardModel
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.domain.entities.requestbean.ProductModelResponseBean

/**
 * The products the cards can show (ProductManager): the white list of supported products, the
 * card data of devices and the product model lists.
 */
interface ProductManagerApi : UiContract {

    override fun create()

    override fun release()

    /** Loads the white list of supported products again. */
    fun updateWhiteList()

    /** Builds the card models of [devices] for [cardSpec]. */
    fun getCardData(
        devices: List<Device>,
        cardSpec: CardSpec,
        onStart: () -> Unit,
        onError: (List<Device>, Int, String) -> Unit,
        onSuccess: (List<CardModel>) -> Unit
    )

    fun isSupportCardSpec(device: Device, cardSpec: CardSpec): Boolean

    /** The product models of [category]: the cached list first, then the server's when it differs. */
    fun getModelList(
        category: Int,
        onStart: () -> Unit,
        onSuccess: (data: ProductModelResponseBean) -> Unit,
        onError: (code: Int, msg: String) -> Unit
    )
}
