package app.core

/** Told when an HTTP DNS client has been set up. */
interface HttpDnsClientCallback {
    fun onHttpDnsClientInited()
}
