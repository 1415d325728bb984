package app.core

/**
 * A stored encrypted value split at its "|IV|" marker: the Base64 cipher text and the Base64 IV.
 */
data class EncryptedPayload(val data: String, val iv: String)
