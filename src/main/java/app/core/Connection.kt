package app.core

/** A long connection as its listeners and users see it. */
interface Connection {
    fun close()

    fun reConnect()
}
