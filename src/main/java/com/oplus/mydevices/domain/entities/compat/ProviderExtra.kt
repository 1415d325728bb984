package com.oplus.mydevices.domain.entities.compat

/**
 * A card's provider call, parsed from its JSON payload: the provider's [uri] (or, when that is
 * blank, its [authority]), the [method] to call and the [extra] passed on in the bundle.
 */
data class ProviderExtra(
    val uri: String? = null,
    val authority: String? = null,
    val method: String = "",
    val extra: String? = null
)
