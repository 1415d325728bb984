package app.core

/**
 * Gives the id of the current client (account or device), looked up on HeyCenter; null when there
 * is none.
 */
interface IdProvider {
    fun id(): String?
}
