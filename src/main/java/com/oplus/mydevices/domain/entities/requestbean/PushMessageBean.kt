/*
 * Immutable message data: a show type, a dialog flag, and three text fields.
 */
package com.oplus.mydevices.domain.entities.requestbean

data class PushMessageBean(
    val showType: Int,
    val isShowDialog: Boolean,
    val title: String,
    val content: String,
    val subContent: String
)
