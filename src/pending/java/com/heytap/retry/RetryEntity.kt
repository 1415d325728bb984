package com.heytap.retry

import app.core.ConfigEntity
import com.heytap.nearx.cloudconfig.anotation.FieldIndex

/**
 * retryCount is kept as text, and an empty string means it is unset.
 */
@ConfigEntity
data class RetryEntity(
    @field:FieldIndex(index = 1)
    val retryUrl: String = "",
    @field:FieldIndex(index = 2)
    val retryCount: String = ""
)
