/*
 * A config entry that pairs a url with a gslb value string.
 */
package com.heytap.okhttp.extension.gslbconfig

import app.core.ConfigEntity
import app.core.Index

@ConfigEntity
data class GslbEntity(
        @field:Index(index = 1) val url: String = "",
        @field:Index(index = 2) var gslbValue: String = ""
)
