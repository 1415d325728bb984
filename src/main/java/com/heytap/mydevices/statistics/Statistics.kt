/*
 * Turns calls on annotated interfaces into statistics events. create and createApi build dynamic
 * proxies whose handlers read the called method's UPLOAD annotation for an event id and log tag,
 * then pass a string map to the private upload. create takes that map straight from the first
 * argument, while createApi builds it by reflection from a StatisticsBean-annotated object's
 * fields. upload drops any event that lacks an id or tag, or that arrives before init has stored
 * the application context, so init must run before any proxy method is called.
 */
package com.heytap.mydevices.statistics

import android.content.Context
import app.core.Logger2
import com.oplus.statistics.gen.statistics.TrackApi_30398
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

object Statistics {

    private const val TAG = "Statistics"

    /**
     * Map key under which createApi records the StatisticsBean version of the argument's class.
     */
    private const val KEY_VERSION = "ver"

    /**
     * Set by init; while it is null, every upload is dropped with a warning.
     */
    var applicationContext: Context? = null

    private fun upload(
        eventId: String?, logTag: String?, extra: Map<String, String>?
    ) {
        // A proxy method without UPLOAD passes nulls for both values, so its calls are only logged
        // here and never reach StatisticsUtils.
        if (eventId.isNullOrEmpty() || logTag.isNullOrEmpty()) {
            Logger2.e("event id or logTag is null!")
            return
        }
        val context = applicationContext
        if (context == null) {
            Logger2.w(TAG, "current application context is null")
            return
        }
        StatisticsUtils.upload(eventId, logTag, extra)
    }

    /**
     * Check if the given api Type is valid.
     *
     * @param service The api Interface Class decorate the @UPLOAD annotation.
     * @return True if it is valid, and false otherwise.
     */
    private fun <T> validateServiceInterface(service: Class<T>): Boolean {
        // Proxy.newProxyInstance accepts only interfaces, so a class is rejected here with null
        // rather than letting the proxy call throw.
        if (!service.isInterface) {
            Logger2.e("API declarations must be interfaces.")
            return false
        }
        return true
    }

    /**
     * Create an implementation of the API defined by the {@code api} interface.
     *
     * @param service The Class JavaType of  api interface.
     * @param <T>     type of the desc interface.
     * @return An instance of service {@code api}, or null if the type is not an interface.
     */
    fun <T> create(service: Class<T>): T? {
        if (validateServiceInterface(service)) return Proxy.newProxyInstance(
            service.classLoader,
            arrayOf<Class<*>>(service),
            object : InvocationHandler {

                override fun invoke(proxy: Any, method: Method, args: Array<Any>?): Any? {
                    // Methods inherited from Object, such as toString or hashCode, run on this
                    // handler object rather than the proxy and never reach upload.
                    if (method.declaringClass == Any::class.java) {
                        return method.invoke(this, *(args ?: emptyArray()))
                    }
                    val upload = method.annotations.firstOrNull { ann ->
                        ann is UPLOAD
                    } as? UPLOAD
                    // Only the first argument is used and is cast to a string map; with no
                    // arguments the event carries no extra data.
                    val data = if (args.isNullOrEmpty()) {
                        null
                    } else {
                        args.first() as Map<String, String>
                    }
                    Statistics.upload(
                        upload?.eventId, upload?.logTag, data
                    )
                    return Unit
                }
            }) as T
        else return null
    }

    fun <T> createApi(service: Class<T>): T? {
        if (validateServiceInterface(service)) {
            return Proxy.newProxyInstance(
                service.classLoader, arrayOf<Class<*>>(service),
                object : InvocationHandler {

                    override fun invoke(proxy: Any, method: Method, args: Array<Any>?): Any? {
                        // Object methods are handled the same way as in create and are not
                        // reported.
                        if (method.declaringClass == Any::class.java) {
                            return method.invoke(this, *(args ?: emptyArray()))
                        }
                        val upload = method.annotations.firstOrNull { ann ->
                            ann is UPLOAD
                        } as? UPLOAD
                        val data = if (args.isNullOrEmpty()) {
                            null
                        } else {
                            args.first()
                        }
                        // The map is insertion-ordered, so ver comes before the field entries. It
                        // stays empty, but is still uploaded, when the argument is missing or its
                        // class lacks StatisticsBean.
                        val map = linkedMapOf<String, String>()
                        data?.javaClass?.let { bean ->
                            val beanVer = bean.annotations.firstOrNull { it is StatisticsBean } as? StatisticsBean
                            beanVer?.let {
                                map[KEY_VERSION] = it.version.toString()
                                // Every declared field is read, private ones included, and only
                                // non-blank names with String values are kept, so a Boolean field
                                // is skipped. For example, BindDeviceBean("home", "0") yields
                                // ver=1, from=home and resultCode=0.
                                bean.declaredFields.forEach { field ->
                                    field.isAccessible = true
                                    val key = field.annotations.firstOrNull { it is KEY } as? KEY
                                    // fields without @KEY are reported under their own name
                                    val name = key?.key ?: field.name
                                    val value = field.get(data)
                                    if (value is String && !name.isBlank()) {
                                        map[name] = value
                                    }
                                }
                            }
                        }
                        Statistics.upload(
                            upload?.eventId, upload?.logTag, map
                        )
                        return Unit
                    }
                }
            ) as T
        }
        return null
    }

    fun init(context: Context) {
        // The application context is stored rather than the passed one, so a short-lived context
        // such as an Activity is not held here.
        applicationContext = context.applicationContext
        // Any Throwable is only logged, and the context stays set, so uploads still go through
        // even if tracking init fails.
        try {
            // 初始化埋点
            TrackApi_30398.init(context)
        } catch (e: Throwable) {
            Logger2.error(TAG, "init track api error!", e)
        }
    }
}
