/*
 * Immutable product record: id, model and an integer supportUiCardUseSpecs value.
 */
package com.oplus.mydevices.domain.entities.model

data class ProductInfo(
    val productId: String,
    val productModel: String,
    val supportUiCardUseSpecs: Int
)
