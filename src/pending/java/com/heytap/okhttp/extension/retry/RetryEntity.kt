package com.heytap.okhttp.extension.retry

import app.core.CloudConfigEntity
import com.heytap.nearx.cloudconfig.anotation.FieldIndex

/**
 * retryCount is kept as text; RetryLogic parses it and falls back on bad values.
 */
@CloudConfigEntity
internal data class RetryEntity(
    @field:FieldIndex(index = 1)
    val retryUrl: String = "",
    @field:FieldIndex(index = 2)
    val retryCount: String = ""
)
