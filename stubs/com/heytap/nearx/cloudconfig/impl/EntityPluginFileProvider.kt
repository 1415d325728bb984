// Stand-in for the vendor cloud-config SDK's (heytap) provider of a plugin config: the files of
// the config's plugin directory, when it has been stored.
package com.heytap.nearx.cloudconfig.impl

import com.heytap.nearx.cloudconfig.api.EntityProvider
import com.heytap.nearx.cloudconfig.bean.EntityQueryParams
import java.io.File

class EntityPluginFileProvider(private val pluginDir: File) : EntityProvider<File> {
    override fun queryEntities(queryParams: EntityQueryParams): List<File> =
        pluginDir.listFiles()?.filter { it.isFile }?.sortedBy { it.name } ?: emptyList()
}
