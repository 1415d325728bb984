/*
 * An abstract base whose only factory, createEmpty, always returns null and never an instance.
 */
package app.core

abstract class ResultHolder {
    companion object {
        @JvmStatic
        fun createEmpty(): ResultHolder? {
            return null
        }
    }
}
