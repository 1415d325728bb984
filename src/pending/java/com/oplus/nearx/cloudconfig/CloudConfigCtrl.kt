/*
 * Runs one cloud-config instance per build request: the Builder checks its settings, then either
 * reuses a live instance from a weak-reference map or creates a new one, registers its services,
 * configures proxies and calls init. init attaches the area host, then on the Scheduler validates
 * local configs, marks the instance initialized and either checks the network for updates or falls
 * back to checking local configs. Services such as the network, statistics, retry and exception
 * handlers are looked up in the registry each time they are used, so they must be registered
 * before init runs. Full update requests are limited to one per two minutes. Call adapters and
 * converters are found by walking ordered factory lists.
 */
package com.oplus.nearx.cloudconfig

import android.content.Context
import app.core.AreaHost
import app.core.ApkBuildInfo
import app.core.ApkBuildRequest
import app.core.CloudConfigAdapter
import app.core.CloudConfigCallback
import app.core.CloudEntityConverter
import app.core.CloudLog
import app.core.CloudRetryPolicy
import app.core.ConfigListener2
import app.core.ConfigReporter
import app.core.ConfigSource
import app.core.ConfigTrace
import app.core.CustomParams
import app.core.DefaultStatisticHandler
import app.core.DeviceParamsBuilder
import app.core.EntityAdapter
import app.core.EntityConverter
import app.core.EventRecorder
import app.core.HttpStatus
import app.core.LogManager
import app.core.NetworkCallback
import app.core.ProxyConfig
import app.core.ServiceRegistry
import app.core.StatisticHandler
import app.core.UnexpectedExceptionListener
import app.core.UrlAreaHost
import com.oplus.common.LogLevel
import com.oplus.nearx.cloudconfig.api.AreaCode
import com.oplus.nearx.cloudconfig.datasource.DataSourceManager
import com.oplus.nearx.cloudconfig.datasource.DirConfig
import com.oplus.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.cloudconfig.proxy.ProxyManager
import com.oplus.nearx.net.ICloudHttpClient
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The constructor is private, so instances come only from Builder.build. Both interfaces are met
 * by forwarding to services found in the registry at call time.
 */
class CloudConfigCtrl private constructor(
    val context: Context,
    private val env: Env,
    private val logger: CloudLog,
    appVersion: Int,
    private val dataProviderFactory: ConfigListener2.Provider,
    private val entityConverterFactory: EntityConverter.Provider,
    private val callAdapterFactories: CopyOnWriteArrayList<EntityAdapter.Factory>,
    private val updateTargets: List<ConfigSource>,
    private val services: List<Class<*>>,
    private val productId: String,
    dirName: String,
    private val params: CustomParams,
    private val fireUntilFetched: Boolean,
    private val traceEnabled: Boolean
) : UnexpectedExceptionListener, EventRecorder {

    companion object {
        /**
         * Keyed by ApkBuildRequest and holding weak references, so an instance that nothing else
         * references can be collected. When that happens the entry stays with a cleared referent,
         * and the next build for that request creates a fresh instance.
         */
        val ccMap by lazy { ConcurrentHashMap<ApkBuildRequest, WeakReference<CloudConfigCtrl>>() }
    }

    /**
     * Converter factories tried in order by [nextConverter]
     */
    private val converterFactories = listOf(CloudEntityConverter.entityFactory)
    /**
     * This is handed `this` while properties are still being initialized, before init() runs.
     */
    private val proxyManager = ProxyManager(this)
    private val serviceRegistry = ServiceRegistry()
    /**
     * Caches one listener per moduleId for newEntityProvider; an entry is replaced only when
     * refresh is true.
     */
    private val entityProviders = ConcurrentHashMap<String, ConfigListener2>()
    private val dirConfig = DirConfig(context, env, productId, dirName, params.toString(), logger, traceEnabled)
    /**
     * Declared after dirConfig because property initializers run in declaration order and this one
     * reads dirConfig.
     */
    private val dataSourceManager = DataSourceManager.create(this, productId, appVersion, dirConfig, params)

    /**
     * When true, the initialized flag is not raised before the first network update attempt in
     * init has finished.
     */
    fun isFireUntilFetched() = fireUntilFetched

    /**
     * Raised from the Scheduler thread in init. refreshConfig does nothing until it is true, and
     * newEntityProvider only triggers a refresh once it is set.
     */
    private val initialized = AtomicBoolean(false)
    val isInitialized get() = initialized.get()
    val isDebug get() = env.isDebug()

    fun getLoggerValue(): CloudLog = logger

    fun createRequestParam(
        method: Method,
        p: Int,
        type: Type,
        annotations: Array<Annotation>,
        annotation: Annotation
    ) = proxyManager.requestBodyConverter(method, p, type, annotations, annotation)

    fun registerService(clazz: Class<*>, impl: Any?) {
        serviceRegistry.register(clazz, impl)
    }

    fun configureProxy(proxyConfig: ProxyConfig?, vararg clazz: Class<*>) {
        // A null or default ProxyConfig leaves the proxy manager unchanged; only a custom config
        // registers parsers for the given classes.
        if (proxyConfig != null && proxyConfig != ProxyConfig.defaultConfig) {
            proxyManager.registerConfigParsers(
                proxyConfig,
                env,
                logger, *clazz
            )
        }
    }

    fun getConfigTrace(configId: String): ConfigTrace = dataSourceManager.stateListener.trace(configId)

    @Suppress("UNCHECKED_CAST")
    fun <T> getService(clazz: Class<T>): T? = serviceRegistry.find(clazz) as T?
    fun logDebug(message: Any?, tag: String? = "CloudConfig") = logger.debug("$tag", "$message")
    fun logWithTag(message: Any?, tag: String?) = logger.warning("$tag", "$message")
    private fun logDefault(message: String) = logger.warning("CloudConfig", message)

    /**
     * The default is an empty list. lastUpdateTime moves only on success, so a failed check does
     * not start the two-minute window that canRequestUpdate enforces.
     */
    fun checkUpdate(list: List<String> = CopyOnWriteArrayList()): Boolean {
        val success = dataSourceManager.checkUpdate(context, list)
        if (success) {
            lastUpdateTime = System.currentTimeMillis()
        }
        return success
    }

    /**
     * If no UnexpectedExceptionListener is registered, the exception is silently dropped.
     */
    override fun onUnexpectedException(msg: String, throwable: Throwable) {
        getService(UnexpectedExceptionListener::class.java)?.onUnexpectedException(msg, throwable)
    }

    fun createService(service: Class<*>) = proxyManager.createProxy(service)
    /**
     * A null or empty array does nothing. Otherwise configs are built from the first element of
     * each class's config info, then an unforced tryUpdate runs, which may be throttled.
     */
    private fun registerServices(list: Array<out Class<*>>?) {
        if (list != null && list.isNotEmpty()) {
            dataSourceManager.buildConfigs(list.map { getConfigInfo(it).first })
            tryUpdate()
        }
    }

    /**
     * Starts at 0, so the first unforced request always passes the time window.
     */
    private var lastUpdateTime: Long = 0
    /**
     * Example: the last success was at 1,000,000 ms and this call comes at 1,100,000 ms. The
     * difference is 100,000, which is at most 120,000, so the call returns false unless force is
     * true.
     */
    fun canRequestUpdate(force: Boolean): Boolean {
        // 两分钟内只能请求一次完整版本更新
        if (System.currentTimeMillis() - lastUpdateTime <= 2 * 60 * 1000 && !force) {
            logWithTag("you has already requested in last 120 seconds [Gateway version checker] from CheckUpdate", "Update($productId)")
            return false
        }
        return true
    }

    fun tryUpdate(): Boolean = tryUpdate(false)

    fun tryUpdate(force: Boolean): Boolean {
        // The checks short-circuit in order, so the throttle message is only logged when the
        // network is available, and checkUpdate runs only if both checks pass.
        if (isNetworkAvailable && canRequestUpdate(force) && checkUpdate()) {
            return true
        }
        return false
    }

    /**
     * With no NetworkCallback registered, the instance is treated as offline.
     */
    val isNetworkAvailable get() = getService(NetworkCallback::class.java)?.isAvailable ?: false
    override fun recordCustomEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
        // Forwards to the registered StatisticHandler with a fixed numeric id; without a handler
        // the event is dropped.
        getService(StatisticHandler::class.java)?.recordCustomEvent(context, 20246, categoryId, eventId, map)
    }

    /**
     * Returns the cached listener unless refresh is true. Otherwise it fetches the config trace,
     * seeds the version, requests an update if the instance is initialized and the trace needs
     * one, then wires a new listener to the trace, registers it with the file service and caches
     * it.
     */
    fun newEntityProvider(
        moduleId: String,
        type: Int,
        refresh: Boolean = false
    ): ConfigListener2? {
        if (!refresh && entityProviders.containsKey(moduleId)) {
            return entityProviders[moduleId]
        }
        val configTrace = getConfigTrace(moduleId)
        // A version of 0 is treated as unset, and the passed type becomes the trace's starting
        // version.
        if (configTrace.getVersion() == 0) {
            configTrace.setVersion(type)
        }
        if (initialized.get() && configTrace.needsUpdate()) {
            refreshConfig(moduleId)
        }
        val listener = dataProviderFactory.create(context, configTrace)
        configTrace.setListener {
            // Only statuses accepted by one of these two HttpStatus checks reach onConfigChanged;
            // the listener ignores every other status change.
            if (HttpStatus.endsWithOne(configTrace.getStatus()) || HttpStatus.isInformationalCode(configTrace.getStatus())) {
                listener.onConfigChanged(
                    configTrace.configId,
                    configTrace.configData,
                    configTrace.configType
                )
            }
        }
        proxyManager.getFileService().register(listener)
        entityProviders[moduleId] = listener
        return listener
    }

    fun getCallAdapter(returnType: Type, annotations: Array<Annotation>) =
        nextCallAdapter(null, returnType, annotations)

    /**
     * Search starts just after skipPast. indexOf returns -1 for null or an unknown factory, so the
     * search then starts at 0. Example: with factories [A, B, C] and skipPast = A, start is 1, B
     * and then C are tried, and the first non-null adapter is returned.
     */
    fun nextCallAdapter(
        skipPast: EntityAdapter.Factory?, returnType: Type?,
        annotations: Array<Annotation>?
    ): EntityAdapter {
        requireNotNull(returnType) { "returnType == null" }
        requireNotNull(annotations) { "annotations == null" }
        val start = callAdapterFactories.indexOf(skipPast) + 1
        for (i in start until callAdapterFactories.size) {
            val adapter = callAdapterFactories[i].create(returnType, annotations, this)
            if (adapter != null) {
                return adapter
            }
        }
        // If no factory produced an adapter, the error message lists the skipped factories (only
        // when skipPast was given) and the tried factories by class name.
        val builder = StringBuilder("Could not locate call adapter for ").append(returnType)
            .append(".\n")
        if (skipPast != null) {
            builder.append("  Skipped:")
            for (i in 0 until start) {
                builder.append("\n   * ").append(callAdapterFactories[i].javaClass.name)
            }
            builder.append('\n')
        }
        builder.append("  Tried:")
        for (i in start until callAdapterFactories.size) {
            builder.append("\n   * ").append(callAdapterFactories[i].javaClass.name)
        }
        throw IllegalArgumentException(builder.toString())
    }

    private fun init() {
        // Runs on the calling thread, so the area host sees this instance before any background
        // work starts.
        getService(AreaHost::class.java)?.attach(this)
        // All remaining setup runs on the Scheduler, so build returns before local configs are
        // validated.
        Scheduler.execute(Runnable {
            if (traceEnabled) {
                ConfigReporter.report(context, this, dirConfig)
            }
            getService(CloudConfigCallback::class.java)?.initialize(
                this,
                context,
                params.toMap()
            )
            // Checks asset-backed sources and the configs of the built-in service classes. The
            // lambda runs once validation completes.
            dataSourceManager.validateLocalConfigs(
                context,
                updateTargets,
                services.map { getConfigInfo(it).first }) { _, stateListener ->
                if (!fireUntilFetched) {
                    initialized.set(true)
                }
                stateListener()
                if (isNetworkAvailable) {
                    // This call bypasses canRequestUpdate's time window, but on success it still
                    // sets lastUpdateTime.
                    val success = checkUpdate()
                    // Raised whatever the result; in fireUntilFetched mode this is the first point
                    // where the flag becomes true.
                    initialized.compareAndSet(false, true)
                    logDebug("on ConfigInstance initialized , net checkUpdating ${if (success) "success" else "failed"}, and fireUntilFetched[$fireUntilFetched]\n")
                    if (!success) {
                        // A failed network check falls back to the same local config check used
                        // when offline.
                        dataSourceManager.checkConfigsForUpdate()
                    }
                } else {
                    initialized.compareAndSet(false, true)
                    dataSourceManager.checkConfigsForUpdate()
                }
            }
        })
    }

    fun getConfigInfo(service: Class<*>) = proxyManager.configInfo(service)

    fun productInfo(): Pair<String, Any?> = productId to dirConfig.getDirPath()

    /**
     * Uses the same skip-then-search scheme as nextCallAdapter. converterFactories holds one
     * entry, so passing that entry as skipPast leaves no factory to try and always throws.
     */
    fun nextConverter(
        skipPast: EntityConverter.Factory?,
        inType: Type?,
        outType: Type?
    ): EntityConverter {
        val start = converterFactories.indexOf(skipPast) + 1
        for (i in start until converterFactories.size) {
            val converter = converterFactories[i].create(this, inType, outType)
            if (converter != null) {
                return converter
            }
        }
        val builder = StringBuilder("Could not locate converter from ").append(inType)
            .append(" to ").append(outType).append(".\n")
        if (skipPast != null) {
            builder.append("  Skipped:")
            for (i in 0 until start) {
                builder.append("\n   * ").append(converterFactories[i].javaClass.name)
            }
            builder.append('\n')
        }
        builder.append("  Tried:")
        for (i in start until converterFactories.size) {
            builder.append("\n   * ").append(converterFactories[i].javaClass.name)
        }
        throw IllegalArgumentException(builder.toString())
    }

    fun getConverter(inType: Type, outType: Type) = nextConverter(null, inType, outType)

    /**
     * Does nothing before init has raised the flag. After that, the data source decides whether to
     * request, given the current network state.
     */
    fun refreshConfig(configId: String) {
        if (!initialized.get()) return
        dataSourceManager.requestUpdateIfNeeded(context, configId, isNetworkAvailable)
    }

    /**
     * Collects settings. build() either returns a live instance for the same request after logging
     * any setting conflicts, or constructs, wires and starts a new one.
     */
    class Builder {
        private lateinit var entityAdaptFactories: CopyOnWriteArrayList<EntityAdapter.Factory>
        private var policy = ProxyConfig.defaultConfig
        private var cacheCapacity = 100

        private var logHook: CloudLog.Hook? = null
        private var productId: String = ""
        private var namespace: String = ""
        private var serviceClasses: Array<out Class<*>>? = null
        private var exceptionHandler: UnexpectedExceptionListener? = null
        /**
         * Holds the AreaHost. If it is still null in build, the debug test URL or the area code's
         * host is used.
         */
        private var initListener: AreaHost? = null
        private var retryPolicy: CloudConfigCallback? = null
        private var fireUntilFetched: Boolean = false
        private var traceEnabled: Boolean = false
        private var env: Env = Env.RELEASE

        private var logLevel: LogLevel = LogLevel.LEVEL_ERROR
        private var areaCode: AreaCode = AreaCode.CN
        private var statisticHandler: StatisticHandler? = null
        private var params: ApkBuildInfo = ApkBuildInfo()
        private var httpClient: ICloudHttpClient = ICloudHttpClient.DEFAULT
        private var networkCallback: NetworkCallback? = NetworkCallback.default
        private var configSources = CopyOnWriteArrayList<ConfigSource>()
        private var dataProviderFactory = ConfigListener2.default
        private var entityConverterFactory = CloudEntityConverter.defaultFactory
        private var assetPaths: Array<String>? = null

        /**
         * The CloudConfigAdapter factory is added first, so it sits at index 0 and nextCallAdapter
         * tries it before any other.
         */
        init {
            entityAdaptFactories = CopyOnWriteArrayList()
            entityAdaptFactories.add(CloudConfigAdapter.getFactory())
        }

        /**
         * set a current env,default is [Env.RELEASE]
         */
        fun setEnv(env: Env): Builder {
            this.env = env
            // A debug env forces verbose logging; a later setLogLevel call overrides this.
            if (env.isDebug()) {
                setLogLevel(LogLevel.LEVEL_VERBOSE)
            }
            return this
        }

        /**
         * used for the release update url
         */
        fun setAreaCode(areaCode: AreaCode): Builder {
            this.areaCode = areaCode
            return this
        }

        /**
         * create an instance of [CloudConfigCtrl]
         */
        fun build(context: Context): CloudConfigCtrl {
            require(productId.isNotBlank()) { "ensure you have set correct product id before use configs!" }

            // The log tag ends in "D" for a debug env and "R" otherwise.
            val log = CloudLog(logLevel, "NearX.CloudConfig($productId).${if (env.isDebug()) "D" else "R"}")
            logHook?.let { log.setHook(it) }
            // This registration comes before the reuse check, so it happens on every build call,
            // including those that return a cached instance.
            LogManager.register(log)

            if (initListener == null) {
                initListener = if (env.isDebug()) {
                    UrlAreaHost(env.testUpdateUrl())
                } else {
                    areaCode.areaHost()
                }
            }

            assetPaths?.let { paths ->
                configSources.addAll(paths.map { path ->
                    object : ConfigSource {
                        // The asset is opened and read each time sourceBytes is called, not when
                        // the builder is built.
                        override fun sourceBytes(): ByteArray {
                            val source = context.applicationContext.assets.open(path)
                            val bytes = source.readBytes()
                            source.close()
                            return bytes
                        }
                    }
                }.toList() ?: CopyOnWriteArrayList())
            }

            val apkBuildRequest = params.createRequest(productId)
            // The map is checked before construction, so a live instance for an equal request is
            // returned after applyToExisting; this builder's other settings are not applied to it.
            var currentCtrl = ccMap[apkBuildRequest]?.get()
            if (ccMap[apkBuildRequest] != null && currentCtrl != null) {
                applyToExisting(currentCtrl)
                return currentCtrl
            }

            val apkBuildInfo = this.params
            // The instance holds the application context, and the app's versionCode comes from the
            // package manager.
            currentCtrl = CloudConfigCtrl(
                context.applicationContext,
                env,
                log,
                context.packageManager.getPackageInfo(context.packageName, 0).versionCode,
                dataProviderFactory,
                entityConverterFactory,
                entityAdaptFactories,
                configSources,
                serviceClasses?.toList() ?: CopyOnWriteArrayList(),
                productId,
                namespace,
                DeviceParamsBuilder.buildCustomParams(apkBuildInfo, context, log),
                fireUntilFetched,
                traceEnabled
            )

            // Stored before services are registered or init runs, replacing any cleared entry for
            // this request.
            ccMap[apkBuildRequest] = WeakReference(currentCtrl)

            //register default service
            currentCtrl.registerService(
                StatisticHandler::class.java,
                statisticHandler ?: DefaultStatisticHandler(context.applicationContext, log)
            )
            exceptionHandler?.let {
                currentCtrl.registerService(
                    UnexpectedExceptionListener::class.java,
                    it
                )
            }
            currentCtrl.registerService(ICloudHttpClient::class.java, httpClient)
            initListener?.let { currentCtrl.registerService(AreaHost::class.java, it) }
            currentCtrl.registerService(
                CloudConfigCallback::class.java,
                retryPolicy ?: CloudRetryPolicy()
            )
            currentCtrl.registerService(NetworkCallback::class.java, networkCallback)

            // Proxies are configured before init, which reads each service's config info through
            // the proxy manager.
            if (serviceClasses?.isNotEmpty() == true) {
                @Suppress("UNCHECKED_CAST")
                currentCtrl.configureProxy(policy, *(serviceClasses as Array<Class<*>>))
            }

            // Called last, after the map entry, the services and the proxies are in place.
            currentCtrl.init()
            return currentCtrl
        }

        fun setServices(vararg clazz: Class<*>): Builder {
            this.serviceClasses = clazz
            return this
        }

        /**
         * Only turns the flag on; the builder has no way to clear it.
         */
        fun setFireUntilFetched(): Builder {
            this.fireUntilFetched = true
            return this
        }

        fun setLogHook(hook: CloudLog.Hook): Builder {
            logHook = hook
            return this
        }

        fun setLogLevel(logLevel: LogLevel): Builder {
            this.logLevel = logLevel
            return this
        }

        /**
         * Compares this builder's settings with the running instance and only logs the
         * differences. It applies only the log hook, a custom proxy config for the service
         * classes, and those service classes, whose registration can trigger a throttled update.
         */
        fun applyToExisting(currentCtrl: CloudConfigCtrl) {

            // Envs are compared by ordinal.
            if (env.ordinal != currentCtrl.env.ordinal) {
                currentCtrl.logDefault("you have set different apiEnv with same cloudInstance[$productId], current env is ${currentCtrl.env}")
            }
            if (httpClient != currentCtrl.getService(ICloudHttpClient::class.java)) {
                currentCtrl.logDefault("you have reset httpClient with cloudInstance[$productId]")
            }
            if (exceptionHandler != null && exceptionHandler != currentCtrl.getService(
                    UnexpectedExceptionListener::class.java
                )
            ) {
                currentCtrl.logDefault("you have reset ExceptionHandler with cloudInstance[$productId]")
            }
            if (statisticHandler != null && statisticHandler != currentCtrl.getService(
                    StatisticHandler::class.java
                )
            ) {
                currentCtrl.logDefault("you have reset StatisticHandler with cloudInstance[$productId]")
            }
            if (retryPolicy != null && retryPolicy != currentCtrl.getService(
                    CloudConfigCallback::class.java
                )
            ) {
                currentCtrl.logDefault("you have reset IRetryPolicy with cloudInstance[$productId]")
            }
            if (networkCallback != null && networkCallback != currentCtrl.getService(NetworkCallback::class.java)) {
                currentCtrl.logDefault("you have reset INetworkCallback with cloudInstance[$productId]")
            }
            if (dataProviderFactory != currentCtrl.dataProviderFactory) {
                currentCtrl.logDefault("you have set different dataProviderFactory with same cloudInstance[$productId]..")
            }

            if (entityConverterFactory != currentCtrl.entityConverterFactory) {
                currentCtrl.logDefault("you have set different entityConverterFactory with same cloudInstance[$productId]..")
            }

            if (entityAdaptFactories != currentCtrl.callAdapterFactories) {
                currentCtrl.logDefault("you have set different entityAdaptFactories with same cloudInstance[$productId]..")
            }

            logHook?.let { currentCtrl.getLoggerValue().setHook(it) }
            if (policy != ProxyConfig.defaultConfig && serviceClasses?.isNotEmpty() == true) {
                @Suppress("UNCHECKED_CAST")
                currentCtrl.configureProxy(policy, *(serviceClasses as Array<Class<*>>))
            }
            // Builds configs for the classes and calls tryUpdate, so a request within two minutes
            // of the last successful update is skipped.
            currentCtrl.registerServices(serviceClasses)

            currentCtrl.getLoggerValue().info("CloudConfig", "use cached cloudConfig Instance...")
        }

        fun setProductId(productId: String): Builder {
            this.productId = productId
            return this
        }

        fun setParams(params: ApkBuildInfo): Builder {
            this.params = params
            return this
        }
    }
}
