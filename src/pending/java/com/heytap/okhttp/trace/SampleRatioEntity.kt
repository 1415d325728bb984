package com.heytap.okhttp.trace

import app.core.ConfigEntity
import com.heytap.nearx.cloudconfig.anotation.FieldIndex

/**
 * All parameters have defaults, so the JVM class also gets a no-arg constructor.
 */
@ConfigEntity
data class SampleRatioEntity(
        @field:FieldIndex(index = 1)
        val sampleRatio: Int = 0,
        @field:FieldIndex(index = 2)
        val updatePeriod: Int = 0,
        @field:FieldIndex(index = 3)
        val uploadUrl: String = ""
)
