/*
 * Holds a sampling ratio, an update period and an upload URL as a config entity, with each field
 * bound to a numbered index.
 */
package com.heytap.okhttp.trace

import app.core.ConfigEntity
import app.core.Index

@ConfigEntity
data class SampleRatioEntity(
        @field:Index(index = 1)
        val sampleRatio: Int = 0,
        @field:Index(index = 2)
        val updatePeriod: Int = 0,
        @field:Index(index = 3)
        val uploadUrl: String = ""
)
