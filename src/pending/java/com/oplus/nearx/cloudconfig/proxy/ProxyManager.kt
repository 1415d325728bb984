/*
 * Turns service interfaces into objects. FileApi types get the shared file service, and any other
 * interface gets a dynamic proxy whose calls go to a ServiceMethodAdapter built once per Method
 * and cached. Each proxy keeps the configCode given at creation and passes it along with the call
 * arguments. A service's config code comes from the ConfigParser registered for it, or from the
 * default parser, and is cached after the first lookup.
 */
package com.oplus.nearx.cloudconfig.proxy

import app.core.CloudLog
import core.ConfigParser
import core.ConverterLookup
import core.FileApi
import app.core.ParameterErrors
import app.core.ParameterHandler
import app.core.ServiceMethodAdapter
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.Env
import com.oplus.nearx.cloudconfig.impl.FileServiceImpl
import java.lang.annotation.Annotation
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ProxyManager(private val cloudConfigCtrl: CloudConfigCtrl) : ConfigParser {

    /**
     * One adapter per reflected Method, shared by all proxies of that interface.
     */
    private val methodCache = ConcurrentHashMap<Method, ServiceMethodAdapter>()

    private val requestConverters = CopyOnWriteArrayList<ParameterHandler>()

    /**
     * Filled by registerConfigParsers; the first parser registered for a class is kept.
     */
    private val configParsers = ConcurrentHashMap<Class<*>, ConfigParser>()

    /**
     * Holds configInfo results per service; once a result is stored, later parser registrations do
     * not change it.
     */
    private val configInfoCache = ConcurrentHashMap<Class<*>, Pair<String, Int>>()

    private val fileService by lazy { FileServiceImpl(cloudConfigCtrl, cloudConfigCtrl.logger) }

    /**
     *  config code for service
     */
    override fun configInfo(service: Class<*>): Pair<String, Int> =
        if (configInfoCache.containsKey(service)) {
            configInfoCache[service]!!
        } else {
            ((configParsers[service] ?: ConfigParser.DEFAULT)!!.configInfo(service))
                .also { configInfoCache[service] = it }
        }

    /**
     * Synchronized, so two threads that miss the cache at the same time do not build two adapters
     * for one Method.
     */
    @Synchronized
    private fun loadServiceMethod(method: Method): ServiceMethodAdapter {
        return (methodCache[method] ?: ServiceMethodAdapter.create(cloudConfigCtrl, method)
            .also {
                methodCache[method] = it
            })!!
    }

    fun createProxy(
        service: Class<*>,
        configCode: String? = null,
        configVersion: Int = 1
    ): Any {
        ParameterErrors.checkService(service)

        return if (FileApi::class.java.isAssignableFrom(service)) {
            // Every FileApi request returns the same lazily built instance, and configCode is
            // ignored.
            fileService
        } else
            Proxy.newProxyInstance(
                service.classLoader,
                arrayOf(service),
                object : InvocationHandler {

                    private val emptyArgs = emptyArray<Any>()

                    override fun invoke(proxy: Any, method: Method, args: Array<Any?>?): Any? {
                        //if querying the method is from object,pass it
                        if (method.declaringClass == Any::class.java) {
                            // equals, hashCode and toString run on the handler object itself and
                            // never reach a ServiceMethodAdapter.
                            return method.invoke(this, *(args ?: emptyArgs))
                        }

                        return loadServiceMethod(method).let {
                            // A null args becomes an empty array, so adapters always receive a
                            // non-null array.
                            it.invoke(configCode, args ?: emptyArgs)
                        }
                    }

                })
    }

    fun requestBodyConverter(
        method: Method,
        parameterIndex: Int,
        type: Type,
        annotations: Array<Annotation>,
        annotation: Annotation
    ): ParameterHandler? {
        val iterator = requestConverters.iterator()
        if (iterator.hasNext()) {
            ConverterLookup.lookup(iterator.next())
            throw NullPointerException()
        }
        ConverterLookup.lookup(null)
        return null
    }

    fun registerConfigParsers(
        configParser: ConfigParser?,
        apiEnv: Env,
        logger: CloudLog,
        vararg clazz: Class<*>
    ) {
        if (configParser != null) {
            clazz.forEach {
                // A custom parser must give each class a non-empty config code, or an error is
                // reported for that class.
                if (configParser.configInfo(it).first.isNullOrEmpty()) {
                    ParameterErrors.reportError(
                        "custom configParser ${it.name} configCode must not be null or empty !!!",
                        apiEnv,
                        logger
                    )
                }
            }
        }

        // Classes already mapped keep their parser; with a null configParser the rest are mapped
        // to DEFAULT.
        clazz.filter {
            !configParsers.containsKey(it)
        }.forEach {
            configParsers[it] = configParser ?: ConfigParser.DEFAULT
        }
    }
}
