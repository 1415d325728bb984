/*
 * Sets up the network stack from a SessionCacheConfig. initHeyCenter builds the HeyCenter,
 * preferences, config service, DNS database, optional statistics, trace interceptor and HTTP DNS
 * core, then queues HttpDnsInitTask and PostInitTask on an executor. PostInitTask then calls
 * createCloudConfigCtrl, which builds the CloudConfigCtrl through createBuilder and attaches the
 * version header listener and provider to the center. createBuilder relies on the IRequestHandler
 * that initHeyCenter supplies, so initHeyCenter must run first.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences
import com.heytap.common.LogLevel
import com.heytap.common.manager.ApkInfo
import com.heytap.common.manager.ProcessProperties
import com.heytap.httpdns.HttpDnsCore
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.ApiEnv
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.DynamicAreaHost
import com.heytap.nearx.cloudconfig.Env
import com.heytap.nearx.cloudconfig.device.ApkBuildInfo
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.okhttp.TraceSettingCache
import com.heytap.okhttp.extension.request.OKHttpRequestHandler

object HeyCenterInitializer {
    /**
     * ConfigInfoParser returns GSLB_TAG and RETRY_TAG as the identifiers for GslbConfigService and
     * RetryConfigService.
     */
    const val GSLB_TAG = "GSLB"
    const val RETRY_TAG = "RetryUrl"
    const val HTTPDNS_TAG = "Httpdns"

    /**
     * Returns null when sessionConfig is null or the preferences cannot be opened, and throws
     * IllegalArgumentException when the config has no context.
     */
    fun initHeyCenter(
        builder: Client.HttpClientBuilder,
        sessionConfig: SessionCacheConfig?
    ): HeyCenter? {
        if (sessionConfig == null) {
            return null
        } else {
            if (sessionConfig.context == null) {
                throw IllegalArgumentException("ensure you have set correct application " + "Context !!")
            }
            // The log sink is set only when one is configured; otherwise the logger keeps its
            // default output.
            val logger = AppLogger(sessionConfig.logLevel)
            sessionConfig.logSink?.let {
                logger.setSink(it)
            }

            val center: HeyCenter

            center = HeyCenter(sessionConfig.context, logger)
            logger.log("HeyTap init", "config is $sessionConfig")
            // The OKHttpRequestHandler given here under IRequestHandler::class.java is the one
            // createBuilder later reads back by that class and casts, so this step must come
            // before any CloudConfigCtrl is built.
            HeyCenter.k.also {
                it.a(
                    FeatureLookup::class.java,
                    HttpUrlPolicy()
                )
                it.a(
                    IRequestHandler::class.java,
                    OKHttpRequestHandler(null)
                )
            }

            val sharedPreferences: SharedPreferences
            val processProperties =
                ProcessProperties(
                    sessionConfig.context,
                    logger,
                    sessionConfig.appId
                )
            // Any failure opening the preferences is logged and ends init with null, after the
            // center has already been created and partly set up.
            try {
                sharedPreferences =
                    sessionConfig.context.getSharedPreferences(processProperties.prefName, Context.MODE_PRIVATE)
            } catch (th: Throwable) {
                logger.error("HeyTap init", th.message.orEmpty())
                return null
            }
            HeyCenter.k.a(
                ApkInfoService::class.java,
                ApkInfo(
                    sessionConfig.context,
                    logger
                )
            )
            // A missing secret becomes an empty string, so ConfigServiceImpl always receives a
            // non-null value.
            val configService =
                ConfigServiceImpl(
                    sessionConfig.context,
                    logger,
                    sessionConfig.secret.orEmpty(),
                    sessionConfig.allUseGlsbKey,
                    sharedPreferences
                )
            center.o(
                ConfigService::class.java,
                configService
            )

            // An empty appId is used as is, so no underscore is added, while appId "demo" gives
            // the suffix "_demo" for the DNS database file.
            val dbFileSuffix =
                if (sessionConfig.appId.isEmpty()) sessionConfig.appId else "_" + sessionConfig.appId;

            val dao = HttpDnsDao.g.a(
                sessionConfig.context,
                center.i(),
                processProperties.g(),
                dbFileSuffix
            )
            // The statistics helper is created only when statistics are enabled in statConfig.
            if (sessionConfig.statConfig.enable) {
                val statisticsHelper = HttpStatHelper(
                    center,
                    sessionConfig.statConfig,
                    sharedPreferences,
                    configService
                )
                center.o(
                    HttpStatHelper::class.java,
                    statisticsHelper
                )
            }

            // A configured executor is preferred, and both background tasks below run on this same
            // executor.
            val executor = sessionConfig.executor ?: HeyCenter.k.b()
            var traceStorHolder: TraceStoreHolder? = null
            val configUpdater: ConfigUpdater = ConfigUpdater.getInstance()
            // Registering the center here comes before PostInitTask, which calls
            // configUpdater.update once the controller exists.
            if (sessionConfig.configSource.isEnabled()) {
                configUpdater.register(center)
            }

            // traceStorHolder stays null unless tracing is enabled, and the DNS core and its init
            // task then receive null.
            if (sessionConfig.traceSource.isEnabled()) {
                val traceSource = TraceSettingCache.obtainStore(
                    sessionConfig.cloudProductId,
                    logger
                )
                traceStorHolder = TraceStoreHolder(traceSource)
                // Any TraceInterceptor already on the builder is removed first, so repeated init
                // leaves exactly one, built with the new store.
                builder.interceptors().let { interceptors ->
                    val i = interceptors.iterator()
                    while (i.hasNext()) {
                        if (i.next() is TraceInterceptor) {
                            i.remove()
                        }
                    }
                }
                builder.addInterceptor(TraceInterceptor(logger, traceStorHolder))
            }

            // Either the main or the external DNS config enables HTTP DNS. The core is built on
            // the calling thread, its init work runs on the executor, and the core is also bound
            // under RetryCounter.
            if (sessionConfig.dnsConfig.isEnabled() || sessionConfig.extDnsConf.isEnabled()) {
                val httpDnsCore =
                    HttpDnsCore(
                        center,
                        HttpDnsEnv(
                            apiEnv = sessionConfig.apiEnv,
                            serviceId = sessionConfig.dnsConfig.getServiceId()
                        ), sessionConfig.dnsConfig,
                        sessionConfig.extDnsConf,
                        dao,
                        sharedPreferences,
                        traceStorHolder,
                        executor
                    )
                executor.execute(
                    HttpDnsInitTask(
                        httpDnsCore,
                        sessionConfig,
                        center,
                        dao,
                        sharedPreferences,
                        traceStorHolder,
                        executor,
                        logger
                    )
                )
                center.o(
                    RetryCounter::class.java,
                    httpDnsCore
                )
            }
            // The controller is created inside PostInitTask, so initHeyCenter returns before any
            // CloudConfigCtrl exists.
            executor.execute(PostInitTask(sessionConfig, center, configUpdater, logger))

            // A null or empty user agent falls back to the same fixed okhttp string that
            // VersionHeaderProvider sends as GSLB-OKHTTP.
            if (sessionConfig.userAgent != null && sessionConfig.userAgent!!.isNotEmpty()) {
                UserAgentSetter.setUserAgent(center, sessionConfig.userAgent)
            } else {
                val gslbUserAgent = "okhttp/4.9.3.7"
                UserAgentSetter.setUserAgent(center, gslbUserAgent)

            }
            return center
        }
    }

    /**
     * Returns null for a blank cloudProductId, and also when build returns null. The trace source
     * serves as ConfigInfoParser's version source for ProductVersionService.
     */
    fun createCloudConfigCtrl(
        heyCenter: HeyCenter,
        sessionConfig: SessionCacheConfig
    ): CloudConfigCtrl? {
        val configSource = sessionConfig.configSource
        val traceSource = sessionConfig.traceSource
        val apiEnv = sessionConfig.apiEnv

        val cloudProductId = sessionConfig.cloudProductId
        val cloudRegion = sessionConfig.cloudRegion
        val logLevel = sessionConfig.logLevel
        val channelId = sessionConfig.channelId
        val builderNum = sessionConfig.builderNum
        val context = heyCenter.h()
        if (!cloudProductId.isBlank()) {
            val cloudConfigCtrl =
                createBuilder(
                    cloudProductId,
                    cloudRegion,
                    apiEnv,
                    channelId,
                    builderNum,
                    logLevel,
                    heyCenter,
                    sessionConfig.statConfig
                )
                    .defaultConfigs(
                        ConfigInfoParser(
                            configSource,
                            traceSource
                        ),
                        ProductConfigService::class.java,
                        ProductVersionService::class.java,
                        RetryConfigService::class.java,
                        GslbConfigService::class.java
                    )
                    .build(context)

            // The version listener and header provider are attached only to a controller that was
            // built, both bound to the same cloudProductId.
            cloudConfigCtrl?.let { cloudConfigCtrl ->
                heyCenter.e(
                    ConfigVersionListener(
                        cloudConfigCtrl,
                        heyCenter,
                        cloudProductId
                    )
                )
                heyCenter.d(VersionHeaderProvider(cloudConfigCtrl))
            }
            return cloudConfigCtrl
        }
        return null
    }

    /**
     * Env.TEST is chosen only when isTest(env) holds; every other ApiEnv maps to Env.RELEASE.
     */
    fun createBuilder(
        productId: String,
        cloudRegion: String,
        env: ApiEnv,
        channelId: String,
        builderNum: String,
        level: LogLevel,
        heyCenter: HeyCenter,
        statConfig: HttpStatConfig
    ): CloudConfigCtrl.Builder {
        // This cast needs the IRequestHandler registered during initHeyCenter; createBuilder has
        // no fallback of its own.
        val requestHandler =
            (HeyCenter
                .k.c(
                IRequestHandler::class.java
            ) as IRequestHandler)
        val digestHandler =
            CloudHttpClientAdapter(requestHandler)
        return CloudConfigCtrl.Builder()
            .productId(productId)
            .areaHost(DynamicAreaHost())
            .apiEnv(if (isTest(env)) Env.TEST else Env.RELEASE)
            .logLevel(level)
            .setBuildInfo(ApkBuildInfo(channelId, builderNum, cloudRegion))
            .statisticHandler(
                StatisticEventHandler(statConfig),
                statConfig.sampleRatio
            )
            .exceptionHandler(ExceptionReporter(heyCenter))
            .setHttpClient(digestHandler)
            .networkCallback(NetworkAllowedCheck())
    }
}
