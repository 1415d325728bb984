/*
 * Handles remote "smart_home_sdk_event" calls by routing on the params string. A white-list change
 * refreshes the DeviceManager. A card-model change passes a product id and card spec from the
 * extra bundle to the CardModelConfig. Any other params value does nothing, and every call returns
 * an empty string.
 */
package app.core

import android.os.Bundle
import com.oplus.mydevices.domain.entities.model.CardSpec

class SmartHomeEventHandler(
    private val whiteListConfig : DeviceManager,
    private val productCardModelConfig : CardModelConfig,
) : RemoteProcessor {

    override fun process(params: String, args: String, extra: Bundle?, what: Int): String {
        if (params == PROCESS_ON_PRODUCT_WHITE_LIST_CHANGE) {
            whiteListConfig.refresh()
        } else if (params ==  PROCESS_ON_PRODUCT_CARD_MODEL_CHANGE) {
            // With no bundle, the product id is empty and the spec falls back to CardSpec.OTHER.
            val productId = extra?.getString("product_card_model_product_id") ?: ""
            val modelSpec = extra?.getInt("product_card_model_spec") ?: CardSpec.OTHER.spec
            val spec = CardSpec.from(modelSpec)
            productCardModelConfig.notifyLoaded(productId, spec)
        }
        return ""
    }

    override fun getMethodName(): String {
        return "smart_home_sdk_event"
    }

    companion object {
        private const val PROCESS_ON_PRODUCT_WHITE_LIST_CHANGE = "product_white_list_change"
        private const val PROCESS_ON_PRODUCT_CARD_MODEL_CHANGE = "product_card_model_change"
    }
}
