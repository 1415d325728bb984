/*
 * Only applicationType is required; subType, page and pageSize default to null when omitted.
 */
package com.oplus.mydevices.domain.entities.requestbean

data class ProductModelRequestBean(
    val applicationType: Int,
    val subType: Int? = null,
    val page: Int? = null,
    val pageSize: Int? = null
)
