/*
 * Combines values into one slot that holds null, a single value, or an ArrayList; wrap returns its
 * argument unchanged.
 */
package app.core

import java.util.ArrayList

object InlineList {
    @JvmStatic
    fun wrap(element: Any? = null): Any? = element

    @JvmStatic
    infix fun Any?.plus(element: Any?): Any? {
        return when (this) {
            null -> wrap(element)
            is ArrayList<*> -> wrap(this.also { (this as ArrayList<Any?>).add(element) })
            else -> wrap(ArrayList<Any?>(4).also {
                it.add(this)
                it.add(element)
            })
        }
    }
}
