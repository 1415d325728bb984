/*
 * An immutable record of a product's id, model and name strings.
 */
package com.oplus.mydevices.domain.entities.requestbean

data class ModelBean(
    val productId: String,
    val productModel: String,
    val productName: String
)
