/*
 * Pairs a string id with an untyped, mutable value that starts as null unless given.
 */
package com.oplus.mydevices.domain.entities.device

data class TSLItem(
    val id: String,
    var value: Any? = null
)
