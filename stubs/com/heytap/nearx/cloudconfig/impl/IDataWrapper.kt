// Stand-in for the vendor cloud-config SDK's (heytap) wrapper of a query result; the default
// hands the entity list back as it is.
package com.heytap.nearx.cloudconfig.impl

import com.heytap.nearx.cloudconfig.bean.EntityQueryParams

interface IDataWrapper {
    fun wrap(queryParams: EntityQueryParams, entities: List<*>): Any?

    companion object {
        @JvmField
        val default: IDataWrapper = object : IDataWrapper {
            override fun wrap(queryParams: EntityQueryParams, entities: List<*>): Any? = entities
        }
    }
}
