package com.heytap.ipswitcher.config

import app.core.CloudEntity
import com.heytap.nearx.cloudconfig.anotation.FieldIndex

/**
 * The defaults let the entity be built with no arguments.
 */
@CloudEntity
data class HostEntity(
    @FieldIndex(index = 1) val host: String = "",
    @FieldIndex(index = 2) val strategy: String = "",
    @FieldIndex(index = 3) val isDefault: Int = 0,
)
