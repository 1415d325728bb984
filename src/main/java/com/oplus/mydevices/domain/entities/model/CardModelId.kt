package com.oplus.mydevices.domain.entities.model

/**
 * Value key pairing a product id with a card spec; equality compares both.
 */
data class CardModelId(
    val productId:String,
    val cardSpec:CardSpec)
