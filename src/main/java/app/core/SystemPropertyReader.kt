/*
 * Reads Android system properties through reflection on android.os.SystemProperties, which is
 * looked up once when the object is initialized and stays null if it cannot be found.
 */
package app.core

import java.lang.reflect.Method

object SystemPropertyReader {
    private var tag = "SysteProperty"

    private var systemPropertiesClass: Class<*>? = null

    init {
        systemPropertiesClass = findClass("android.os.SystemProperties")
    }

    fun findClass(name: String): Class<*>? {
        return try {
            Class.forName(name)
        } catch (e: ClassNotFoundException) {
            AppLogger.error(tag, e.message ?: "findClass", e)
            null
        }
    }

    fun getBoolean(key: String, default: Boolean): Boolean {
        // Returns false, not default, when the class is missing; any reflection or invocation
        // failure is logged and also gives false.
        systemPropertiesClass ?: return false
        return try {
            val mGet: Method? = systemPropertiesClass?.getMethod("getBoolean", String::class.java, Boolean::class.java)
            mGet?.invoke(null, key, default) as Boolean
        } catch (e: Throwable) {
            AppLogger.error(tag, "SystemProperties_get", e)
            false
        }
    }
}
