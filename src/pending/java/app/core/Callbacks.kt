/*
 * Holds an optional close callback, which is null when none is given.
 */
package app.core

data class Callbacks(
    val onClose: CloseCallback? = null
)
