package com.heytap.okhttp.extension.gslbconfig

import app.core.ConfigEntity
import com.heytap.nearx.cloudconfig.anotation.FieldIndex

/**
 * Field indexes map each property to its position in the cloud config entry.
 */
@ConfigEntity
data class GslbEntity(
        @field:FieldIndex(index = 1) val url: String = "",
        @field:FieldIndex(index = 2) var gslbValue: String = ""
)
