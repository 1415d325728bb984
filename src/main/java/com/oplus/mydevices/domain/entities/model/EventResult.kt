/*
 * Bundles a view's event call: uri, method, string params, package and optional arg.
 */
package com.oplus.mydevices.domain.entities.model

data class EventResult(
    val viewId: String,
    val uri: String,
    val method: String,
    val params: Map<String, String>,
    val actionType: String = "contentProvider",
    val packageName: String,
    val arg: String? = null
)
