package app.core

/** A data source that is set up with [create] and let go with [release]. */
interface BaseSource {
    fun create()

    fun release()
}
