/*
 * Offers a Source factory that always returns null, so isAvailable always reports true.
 */
package app.core

abstract class EmptyHolder {

    interface Source

    companion object {
        @JvmStatic
        fun empty(): Source? = null

        fun isAvailable(): Boolean = empty() == null
    }
}
