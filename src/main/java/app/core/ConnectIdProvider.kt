package app.core

/** Gives the id that a long connection connects under, and hears when the server has registered it. */
interface ConnectIdProvider {
    fun getConnectId(): String

    fun onIdRegistered(connectId: String, fromCache: Boolean = false)
}
