/*
 * Holds a type string plus a read-only list of BrandModelBean groups.
 */
package com.oplus.mydevices.domain.entities.requestbean

data class ProductModelResponseBean(
    val type: String,
    val productAboutDetailVOS: List<BrandModelBean>
)
