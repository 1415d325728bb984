// Stand-in for the vendor cloud-config SDK's (heytap) provider of a file config: the config's
// file, when it has been stored.
package com.heytap.nearx.cloudconfig.impl

import com.heytap.nearx.cloudconfig.api.EntityProvider
import com.heytap.nearx.cloudconfig.bean.EntityQueryParams
import java.io.File

class EntityFileProvider(private val configFile: File) : EntityProvider<File> {
    override fun queryEntities(queryParams: EntityQueryParams): List<File> =
        if (configFile.isFile) listOf(configFile) else emptyList()
}
