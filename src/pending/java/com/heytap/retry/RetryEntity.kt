/*
 * Pairs a retry URL with a retry count, both held as strings in indexed config fields.
 */
package com.heytap.retry

import app.core.ConfigEntity
import app.core.Index

@ConfigEntity
data class RetryEntity(
    @field:Index(index = 1)
    val retryUrl: String = "",
    @field:Index(index = 2)
    val retryCount: String = ""
)
