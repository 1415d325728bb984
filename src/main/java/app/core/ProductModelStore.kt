package app.core

import com.oplus.mydevices.domain.entities.requestbean.ProductModelResponseBean

/**
 * The local cache of the product model list fetched from the server (ProductModelConfig).
 */
interface ProductModelStore {

    /** The cached list of [version]; null when there is none. */
    fun getModelList(version: Int): ProductModelResponseBean?

    fun saveModelList(version: Int, response: ProductModelResponseBean)
}
