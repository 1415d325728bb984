// Stand-in for the vendor HTTP stack's service container (TapHttp HeyCenter): a registry of
// components, interceptors and header hooks for one HTTP client. It resolves no host over the
// network: lookup hands the host to the caller's local fallback.
// The hook objects are typed Any until the project's HeaderProvider, HeaderListener,
// EventHandler and Interceptor2 are in the build.
package com.heytap.nearx.taphttp.core

import android.content.Context
import app.core.AppLogger
import okhttp3.httpdns.IpInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class HeyCenter(private val context: Context, private val logger: AppLogger) {
    private val components = ConcurrentHashMap<Class<*>, Any>()
    private val interceptors = CopyOnWriteArrayList<Any>()
    private val headerProviders = CopyOnWriteArrayList<Any>()
    private val headerListeners = CopyOnWriteArrayList<Any>()
    private val eventHandlers = CopyOnWriteArrayList<Any>()

    /** The context given at construction. */
    fun h(): Context = context

    fun getLogger(): AppLogger = logger

    fun logger(): AppLogger = logger

    fun i(): AppLogger = logger

    /** Registers the component that [getComponent] returns for [clazz]. */
    fun <T : Any> o(clazz: Class<T>, component: T) {
        components[clazz] = component
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getComponent(clazz: Class<T>): T? = components[clazz] as T?

    fun <T> g(clazz: Class<T>): T? = getComponent(clazz)

    /** Adds an interceptor to the client's chain. */
    fun c(interceptor: Any) {
        interceptors.add(interceptor)
    }

    /** Adds a provider of request headers. */
    fun d(provider: Any) {
        headerProviders.add(provider)
    }

    /** Adds a listener of response headers. */
    fun e(listener: Any) {
        headerListeners.add(listener)
    }

    /** Adds a handler of call events. */
    fun p(handler: Any) {
        eventHandlers.add(handler)
    }

    fun interceptors(): List<Any> = interceptors

    fun requestHeaderProviders(): List<Any> = headerProviders

    fun responseHeaderListeners(): List<Any> = headerListeners

    fun eventHandlers(): List<Any> = eventHandlers

    fun lookup(host: String, type: Int, localDns: (String) -> List<IpInfo>): List<IpInfo> =
        localDns(host)

    fun lookup(
        host: String,
        port: Int,
        secure: Boolean,
        url: String,
        localDns: (String) -> List<IpInfo>
    ): List<IpInfo> = localDns(host)

    /** Services shared by every client of the process. */
    companion object k {
        private val services = ConcurrentHashMap<Class<*>, Any>()
        private val executor: ExecutorService by lazy { Executors.newCachedThreadPool() }

        fun <T : Any> a(clazz: Class<T>, service: T) {
            services[clazz] = service
        }

        /** The shared executor for init work. */
        fun b(): ExecutorService = executor

        @Suppress("UNCHECKED_CAST")
        fun <T> c(clazz: Class<T>): T? = services[clazz] as T?
    }
}
