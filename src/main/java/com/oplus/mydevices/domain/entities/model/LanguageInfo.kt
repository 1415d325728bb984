/*
 * Mutable region and language pair; both properties can be reassigned later.
 */
package com.oplus.mydevices.domain.entities.model

data class LanguageInfo(
    var region: String,
    var language: String
)
