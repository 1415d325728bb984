package app.core

import java.util.concurrent.ConcurrentHashMap

/** The components a long-connection client is set up with, one instance a type. */
class RuntimeComponents {

    private val components = ConcurrentHashMap<Class<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T> get(clazz: Class<T>): T? = components[clazz] as T?

    fun <T> put(clazz: Class<T>, component: T) {
        components[clazz] = component as Any
    }

    fun <T> putIfAbsent(clazz: Class<T>, component: T) {
        components.putIfAbsent(clazz, component as Any)
    }

    fun contains(clazz: Class<*>): Boolean = components.containsKey(clazz)
}
