package app.core

/**
 * The remote settings of one app's tracking: what the head of an upload is built from, the host
 * that balance data goes to, and a request to fetch the settings again.
 */
interface RemoteConfigSource {
    fun getHeadConfig(): Any?

    /** Blank when no host is configured. */
    fun getBalanceUploadHost(): String

    fun checkUpdate()
}
