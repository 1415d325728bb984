package app.core

/**
 * Reflective access to hidden framework members: a static field's value and a public method's
 * result. A member that is missing or throws gives null.
 */
object ReflectUtils {

    private const val TAG = "ReflectUtils"

    @JvmStatic
    fun getStaticFieldValue(clazz: Class<*>, fieldName: String): Any? = try {
        clazz.getField(fieldName).get(null)
    } catch (e: Exception) {
        Logger2.w(TAG, "getStaticFieldValue $fieldName: $e")
        null
    }

    @JvmStatic
    fun invokeMethod(target: Any, methodName: String): Any? =
        invokeMethodWithArgs(target, methodName, emptyArray(), emptyArray())

    @JvmStatic
    fun invokeMethodWithArgs(target: Any, methodName: String, parameterTypes: Array<Class<*>>, args: Array<Any?>): Any? = try {
        target.javaClass.getMethod(methodName, *parameterTypes).invoke(target, *args)
    } catch (e: Exception) {
        Logger2.w(TAG, "invoke $methodName: $e")
        null
    }
}
