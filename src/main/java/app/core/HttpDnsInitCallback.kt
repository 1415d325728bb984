package app.core

/** Told when the HTTP DNS logic has been initialised. */
interface HttpDnsInitCallback {
    fun onHttpDnsInitialized()
}
