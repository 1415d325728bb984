// Stand-in for the vendor cloud-config SDK's (heytap) source of a config's entities.
package com.heytap.nearx.cloudconfig.api

import com.heytap.nearx.cloudconfig.bean.EntityQueryParams

interface EntityProvider<T> {
    fun queryEntities(queryParams: EntityQueryParams): List<T>
}
