package app.core

/** Told when a DNS lookup for the long connection's host has its address list. */
interface IpListCallback {
    fun onIpListCallback()
}
