package app.core

/** The connect settings that a client's Builder does not set: user name, connect attempts, TLS. */
class ClientDefaults(val userName: String?, val maxRetries: Int, val isSecure: Boolean) {

    val tripleDefaults: Triple<String?, Int, Boolean>
        get() = Triple(userName, maxRetries, isSecure)

    companion object {
        @JvmStatic
        fun create(): ClientDefaults = ClientDefaults("", 3, false)
    }
}
