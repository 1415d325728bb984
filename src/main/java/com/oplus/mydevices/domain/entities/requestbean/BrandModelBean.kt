/*
 * Pairs one subType with a total count and a mutable list of ModelBean entries.
 */
package com.oplus.mydevices.domain.entities.requestbean

data class BrandModelBean(
    val subType: Int,
    val total: Int,
    val productAbouts: MutableList<ModelBean>
)
