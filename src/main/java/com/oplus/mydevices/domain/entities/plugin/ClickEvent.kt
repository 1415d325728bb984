/*
 * Describes a click action (package, action, flags, URIs, method and parameters), with a toString
 * that masks packageName and action.
 */
package com.oplus.mydevices.domain.entities.plugin

import app.core.AddressMasker
import androidx.annotation.Keep

/**
 * 描述：点击事件
 */
@Keep
data class ClickEvent(
    val type: String,
    val packageName: String = "",
    val action: String = "",
    val flags: Int = 0,
    val dataUri: String = "",
    val uri: String = "",
    val method: String = "",
    val params: List<ClickParam>
){
    /**
     * Only packageName and action pass through AddressMasker.maskText; params print through
     * ClickParam.toString.
     */
    override fun toString(): String {
        return "ClickEvent(type=$type, packageName=${AddressMasker.maskText(packageName)}," +
                " action=${AddressMasker.maskText(action)}," +
                " flags=$flags, dataUri='$dataUri', uri='$uri'," +
                " method='$method', params=$params)"
    }
}
