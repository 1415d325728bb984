package app.core

import com.oplus.mydevices.domain.entities.model.CardModel
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.domain.entities.requestbean.ProductModelResponseBean

/**
 * The smart-home product requests that ProductManager makes: SDK set-up, the model list, the
 * supported product white list and the UI cards of devices.
 */
interface ProductActionContract {
    fun init(): Boolean

    fun requestModelList(
        category: Int,
        onStart: Function0<Unit>,
        onSuccess: Function1<ProductModelResponseBean, Unit>,
        onError: Function2<Int, String, Unit>,
    )

    fun getSupportProducts(
        onSuccess: Function1<List<*>, Unit>,
        onError: Function2<Int, String, Unit>,
    )

    fun getUICard(
        devices: List<Device>,
        cardSpec: CardSpec,
        onStart: Function0<Unit>,
        onSuccess: Function1<List<CardModel>, Unit>,
        onError: Function3<List<Device>, Int, String, Unit>,
    )
}
