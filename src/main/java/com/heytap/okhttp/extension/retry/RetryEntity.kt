/*
 * Config record pairing a retry URL with its retry count, both kept as strings that default to
 * empty.
 */
package com.heytap.okhttp.extension.retry

import app.core.ConfigEntity
import app.core.Index

@ConfigEntity
internal data class RetryEntity(
    @field:Index(index = 1)
    val retryUrl: String = "",
    @field:Index(index = 2)
    val retryCount: String = ""
)
