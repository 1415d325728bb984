/*
 * A host's strategy configuration; Index numbers its three fields in order.
 */
package com.heytap.ipswitcher.config

import app.core.ConfigEntity
import app.core.Index

@ConfigEntity
data class HostEntity(
    @Index(index = 1) val host: String = "",
    @Index(index = 2) val strategy: String = "",
    @Index(index = 3) val isDefault: Int = 0,
)
