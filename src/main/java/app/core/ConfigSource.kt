package app.core

/**
 * A source of cloud config: the bytes of a config bundle that a config instance copies in before
 * its first update (for instance one read from the app's assets), and the code under which the
 * product config is asked for. A source that names no code gives an empty one.
 */
interface ConfigSource {
    fun sourceBytes(): ByteArray

    fun getUrl(): String = ""
}
