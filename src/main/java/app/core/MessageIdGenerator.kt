package app.core

import java.util.UUID

/** Ids of the long connection's messages: unique, 32 hex digits. */
object MessageIdGenerator {
    @JvmStatic
    fun generate(): String = UUID.randomUUID().toString().replace("-", "")
}
