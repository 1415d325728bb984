/*
 * Returns o if isInstance accepts it; otherwise, null included, it throws.
 */
package app.core

import kotlin.reflect.KClass

fun KClass<*>.cast(o: Any?): Any {
    if (!isInstance(o)) throw ClassCastException("Value cannot be cast to $qualifiedName")
    return o as Any
}
