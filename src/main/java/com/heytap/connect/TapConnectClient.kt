/*
 * Builds one process-wide client through a builder and starts two background setups: DNS resolver
 * setup followed by an IP-list fetch, and creation of a bootstrap initializer. Both count down one
 * shared two-count latch. newConnect waits up to one second on that latch. On every call after the
 * first, it also blocks until the resolver has an IP list. It then builds a TapConnection from the
 * shared resolver, bootstrap initializer, config and connect id. Collaborators are looked up by
 * class in a runtime registry that the builder fills, and background work runs on a task executor
 * made from the executor factory.
 */
package com.heytap.connect

import app.core.BodyConverter
import app.core.BootstrapInitializer
import app.core.ClientDefaults
import app.core.ConnectConfig
import app.core.ConnectionListener
import app.core.DefaultTaskExecutor
import app.core.DnsLogger
import app.core.DnsResolver
import app.core.HeartbeatMonitor
import app.core.HttpDnsClientCallback
import app.core.DeviceProvider
import app.core.IpListCallback
import app.core.KeyValueStore
import app.core.MessageStateListener
import app.core.RuntimeComponents
import app.core.Statistics
import app.core.TapConnectionListener
import app.core.TaskExecutor
import app.core.TimeCostLogger
import com.heytap.connect.api.logger.LogLevel
import com.heytap.connect.api.request.IHttpClient
import com.heytap.connect.config.connectid.ConnectIdLogic
import com.heytap.connect.config.executor.ExecutorFactory
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The constructor is private, so instances come only from newClientInstance, which fills the
 * registry and starts the setups.
 */
class TapConnectClient private constructor(
    internal val env: Env,
    private val config: ConnectConfig,
    private val executorFactory: ExecutorFactory,
    internal val logger: DnsLogger,
    private val runtimeComponents: RuntimeComponents
) {

    /**
     * The `!!` needs a ConnectIdLogic in the registry. newClientInstance puts one there before
     * constructing, and the init block reads this, so it resolves during construction.
     */
    private val connectLogic by lazy { runtimeComponents.get(ConnectIdLogic::class.java)!! }

    /**
     * newClientInstance always registers the builder's DeviceProvider, so this lookup finds one.
     */
    private val iDevice by lazy { runtimeComponents.get(DeviceProvider::class.java)!! }

    /**
     * Shared by execute and getExecutor. Each TapConnection is given its own DefaultTaskExecutor
     * instead.
     */
    private val taskExecutor by lazy { DefaultTaskExecutor(executorFactory) }

    internal var statistics: Statistics?
        get() = null
        set(value) {}

    /**
     * Assigned on an executor thread by initNetty's task.
     */
    private var bootstrapInitializer: BootstrapInitializer? = null
    /**
     * Created by initNetty with a count of two: one count from the bootstrap task and one from the
     * DNS IP callback.
     */
    private var dnsAndBootstrapLatch: CountDownLatch? = null
    /**
     * Holds the heartbeat strategy of the most recent connection, so the next newConnect can
     * signal it.
     */
    private var heartbeatStrategy: TapConnectionListener? = null
    /**
     * Assigned on an executor thread by initHttpDns's task. Until then, handleHttpDnsCmd and
     * checkDnsStatus treat DNS as absent.
     */
    internal var dns: DnsResolver? = null

    /**
     * First initHttpDns
     *
     */
    private var isInit = true

    init {
        // Hands this client, the logger and the config to the connect id logic before any
        // connection can be made.
        connectLogic.onAttach(this, logger, config)
    }

    /**
     * Applies a command only when both the domain and the IP part are non-empty and the resolver
     * is already set. Commands without '|' or with nothing on one side are dropped silently.
     */
    @JvmOverloads
    fun handleHttpDnsCmd(cmdLatest: String? = null) {
        val (domain, ips) = parseHttpDnsCmd(cmdLatest)
        if (domain.isNotEmpty() && ips.isNotEmpty()) {
            if (dns != null) {
                dns?.updateGslb(domain, ips)
                logger.log("handleHttpDnsCmd", "cmdLatest: $cmdLatest")
            }
        }
    }

    /**
     * Splits a "domain|ip|ip" command into the domain and a comma separated ip list.
     */
    private fun parseHttpDnsCmd(cmd: String?): Pair<String, String> {
        if (!cmd.isNullOrEmpty() && cmd.contains("|")) {
            val domain = cmd.substring(0, cmd.indexOf("|"))
            val ips = cmd.substring(cmd.indexOf("|") + 1, cmd.length)
            return Pair(domain, ips.replace("|", ","))
        }
        return Pair("", "")
    }

    /**
     * Returns a new [TapConnection] instance based on current [TapConnectClient],
     * you can regard [TapConnection] as an instance of Physical tunnel connection.
     */
    @JvmOverloads
    fun newConnect(
        connectionListener: ConnectionListener? = null,
        messageStatusListener: MessageStateListener? = null,
        heartbeatListener: TapConnectionListener? = null
    ): TapConnection {
        // Tells the previous connection's heartbeat strategy that its connection is lost. This
        // runs asynchronously, so it may finish after the new connection is built.
        cancelHeartbeatTask()
        // Waits at most one second and then goes on either way. If setup is still running, dns or
        // bootstrapInitializer can still be null when passed on.
        checkInitStatus()
        // The first call skips the IP-list wait; later calls may block here.
        checkDnsStatus()
        return TapConnection(
            this@TapConnectClient, config, logger, DefaultTaskExecutor(executorFactory),
            dns, bootstrapInitializer, null, iDevice, connectLogic.getConnectId(),
            heartbeatListener ?: HeartbeatMonitor(),
            connectionListener
        ).apply {
            // Records the new connection's strategy, replacing the earlier one, so the next
            // newConnect signals only this one.
            messageStatusListener?.let { addMessageStateListener(it) }
            this@TapConnectClient.heartbeatStrategy = this.iHeartbeatStrategy
        }
    }

    private fun cancelHeartbeatTask() {
        heartbeatStrategy?.let {
            execute(Runnable {
                it.onConnectionLost()
            })
        }
    }

    private fun checkDnsStatus() {
        if (!isInit) {
            dns?.let {
                // A null list means no IPs have been fetched yet. The caller then blocks with no
                // timeout until the resolver invokes the callback.
                if (it.ipList() == null) {
                    log("IPList is empty")
                    // httpDns not ready, Wait
                    val tmpHttpDnsCountDownLatch: CountDownLatch = CountDownLatch(1)
                    // The refresh runs on the executor while the calling thread waits on the local
                    // latch.
                    this.execute(Runnable {
                        dns?.requestDns(true, object : IpListCallback {
                            override fun onIpListCallback() {
                                tmpHttpDnsCountDownLatch.countDown()
                            }
                        })
                    })
                    tmpHttpDnsCountDownLatch.await()
                }
            }
        }
        // Cleared on every call, so every newConnect after the first performs the IP-list check.
        isInit = false
    }

    private fun checkInitStatus() {
        // Null-safe. newClientInstance always calls initNetty, so a built client has a latch.
        dnsAndBootstrapLatch?.await(1000, TimeUnit.MILLISECONDS)
    }

    /**
     * init HttpDns , Get Ip
     */
    private fun getHttpDnsIp() {
        dns?.run ip@{
            // Passes false, unlike the forced request in checkDnsStatus. The callback provides the
            // DNS half of the two-count latch and logs the elapsed init time.
            this@ip.requestDns(false, object : IpListCallback {
                override fun onIpListCallback() {
                    dnsAndBootstrapLatch?.countDown()
                    log("Dns init finished")
                    TimeCostLogger.logTimeCost("Client init", logger)
                }
            })
        }
    }

    /**
     * Build HttpDns
     * - Init HttpDns client
     * @param dns DnsResolver?
     */
    private fun initHttpDns(
        dns: DnsResolver?,
        statistics: Statistics?,
        clientId: String,
        client: TapConnectClient
    ) {
        // All DNS setup runs on the executor, so newClientInstance returns without waiting for it.
        execute(Runnable {
            log("Dns init start")
            // Holds back the follow-up work until this.dns is assigned below, so getHttpDnsIp sees
            // a non-null resolver. The follow-up waits at most one second.
            val latch = CountDownLatch(1)
            dns?.run {
                this.initClient(client, env, logger, object : HttpDnsClientCallback {
                    override fun onHttpDnsClientInited() {
                        // Moves the follow-up off the resolver's callback thread, because it
                        // blocks on the latch.
                        execute(Runnable {
                            latch.await(1000, TimeUnit.MILLISECONDS)
                            getHttpDnsIp()
                            // Passes null statistics, so the statistics branch is skipped.
                            initStatistics(null, client, clientId, env, logger)
                        })
                    }
                })
            }
            // The parameter shadows the field; this publishes the resolver for handleHttpDnsCmd,
            // checkDnsStatus and getHttpDnsIp.
            this.dns = dns
            latch.countDown()
        })
    }

    /**
     * Build Netty
     * - Init BootstrapInitializer
     * @param config ConnectConfig
     */
    private fun initNetty(config: ConnectConfig) {
        // Count of two: one from the task below and one from the DNS IP callback. checkInitStatus
        // waits on both.
        dnsAndBootstrapLatch = CountDownLatch(2)
        execute(Runnable {
            log("Netty init start")
            this.bootstrapInitializer = BootstrapInitializer(config)
            dnsAndBootstrapLatch?.countDown()
            log("Netty init finished")
        })
        // Sets isInit, so the first newConnect afterwards skips the IP-list check.
        isInit = true
    }

    internal fun initStatistics(
        statistics: Statistics?,
        client: TapConnectClient,
        clientId: String,
        env: Env,
        logger: DnsLogger
    ) {
        if (statistics != null) {
            execute(Runnable {
                log("Statistics init start")
                throw NullPointerException()
            })
        }
    }

    fun getExecutor(): TaskExecutor {
        return taskExecutor
    }

    /**
     * Queues work on the shared executor. Every background step in this client goes through here.
     */
    fun execute(runnable: Runnable) {
        taskExecutor.execute(runnable)
    }

    internal fun log(msg: String) {
        logger.log("TapConnectClient", msg)
    }

    fun <T> getComponent(clazz: Class<T>): T? {
        return runtimeComponents.get(clazz)
    }

    /**
     * Registers or replaces a component after build. Lazy lookups already resolved keep their old
     * value.
     */
    fun <T> regComponent(clazz: Class<T>, option: T) {
        runtimeComponents.put(clazz, option)
    }

    /**
     * Clears the static client instance
     */
    fun releaseClient() {
        // Once cleared, the next newClientInstance call builds and initializes a new client
        // instead of returning this one.
        tapClientInstance = null
    }

    /**
     * Collects settings for newClientInstance. Once a client exists, building again returns that
     * client and ignores the new settings.
     */
    class Builder {

        internal var clientId: String = ""

        internal var apiEnv: Env = Env.RELEASE

        internal var logLevel: LogLevel = LogLevel.LEVEL_DEBUG

        internal var logHook: DnsLogger.LogHook?
            get() = null
            set(value) {}

        internal var executorFactory: ExecutorFactory = ExecutorFactory.create()

        internal var metadata: String = ""

        internal var maxBytesInMessage: Int = 8092

        internal var hasMessageAck: Boolean = false

        internal var hasMessageTimeOut: Boolean = false

        /**
         * 30 * 1000 gives 30000, passed unchanged into the config.
         */
        internal var connectTimeOut = 30 * 1000

        internal var appKey: String = ""

        internal var appSecret: String = ""

        internal var regionCode: String = "CN"

        internal var registerPath: String = ""

        /**
         * Seeded with ClientDefaults, which newClientInstance reads with `!!`. Replacing it
         * through option changes the defaults triple.
         */
        internal val runtimeComponents = RuntimeComponents().apply {
            put(ClientDefaults::class.java, ClientDefaults.create())
        }

        internal var iDns: DnsResolver? = null

        internal var iStatistics: Statistics?
            get() = null
            set(value) {}

        internal var iDevice: DeviceProvider? = null

        internal var sdkVersion: String = ""

        internal var packageName: String = ""

        internal var needCancelExecutorsWhileClose = false

        /**
         * Returns defaultValue for null or empty input. For example, ("", "x") gives "x".
         */
        private fun default_(value: String?, defaultValue: String): String =
            if (value.isNullOrEmpty()) defaultValue else value

        fun apiEnv(env: Env): Builder {
            this.apiEnv = env
            return this
        }

        fun clientId(clientId: String): Builder {
            this.clientId = clientId
            return this
        }

        fun logLevel(logLevel: LogLevel): Builder {
            this.logLevel = logLevel
            return this
        }

        fun logHook(logHook: DnsLogger.LogHook): Builder {
            return this
        }

        fun executorFactory(executorFactory: ExecutorFactory): Builder {
            this.executorFactory = executorFactory
            return this
        }

        fun metaData(metadata: String): Builder {
            this.metadata = metadata
            return this
        }

        /**
         * Registers a component by class. KeyValueStore, IHttpClient and BodyConverter set here
         * take effect. DeviceProvider and ConnectIdLogic are overwritten by newClientInstance.
         */
        fun <T> option(clazz: Class<T>, option: T): Builder {
            runtimeComponents.put(clazz, option)
            return this
        }

        fun security(appKey: String, appSecret: String): Builder {
            this.appKey = appKey
            this.appSecret = appSecret
            return this
        }

        fun connectTimeOut(connectTimeOut: Int): Builder {
            this.connectTimeOut = connectTimeOut
            return this
        }

        /**
         * Whether the executors release their remaining tasks when the connection closes.
         * @receiver Builder
         * @param needCancelExecutorsWhileClose Boolean
         * @return Builder
         */
        @JvmOverloads
        fun executorsReleaseTaskWhileClose(needCancelExecutorsWhileClose: Boolean = false): Builder {
            this.needCancelExecutorsWhileClose = needCancelExecutorsWhileClose
            return this
        }

        fun statistics(statistic: Statistics?): Builder {
            return this
        }

        /**
         * Required: newClientInstance reads iDns with `!!`.
         */
        fun dns(iDns: DnsResolver): Builder {
            this.iDns = iDns
            return this
        }

        fun deviceInfo(iDevice: DeviceProvider): Builder {
            this.iDevice = iDevice
            return this
        }

        fun sdkVersion(sdkVersion: String): Builder {
            this.sdkVersion = sdkVersion
            return this
        }

        fun packageName(packageName: String): Builder {
            this.packageName = packageName
            return this
        }

        fun maxBytesInMessage(maxBytesInMessage: Int): Builder {
            this.maxBytesInMessage = maxBytesInMessage
            return this
        }

        @JvmOverloads
        fun messageAck(hasMessageAck: Boolean = false): Builder {
            this.hasMessageAck = hasMessageAck
            return this
        }

        @JvmOverloads
        fun messageTimeOut(hasMessageTimeOut: Boolean = false): Builder {
            this.hasMessageTimeOut = hasMessageTimeOut
            return this
        }

        fun registerPath(registerPath: String): Builder {
            this.registerPath = registerPath
            return this
        }

        fun build(): TapConnectClient {
            // A failed require throws IllegalArgumentException with the given message before any
            // client is created.
            require(clientId.length > 0) {
                "please set correct connect ClientId to "
            }
            require(iDevice != null) {
                "please set deviceInfo to help TapConnect work correctly.."
            }
            // newClientInstance returns the stored instance, which is set before it returns.
            return newClientInstance(this)!!
        }

    }

    companion object {
        private var TAG = "tapClientInstance"

        /**
         * Volatile so the unsynchronized first check in newClientInstance sees an instance
         * published by another thread.
         */
        @Volatile
        private var tapClientInstance: TapConnectClient? = null

        fun default_(s: String?, defaultVale: String): String {
            return if (s.isNullOrEmpty()) defaultVale else s
        }

        fun newClientInstance(builder: Builder?): TapConnectClient? {
            if (tapClientInstance == null) {
                // Double-checked locking on the class object ensures only one thread builds the
                // instance.
                return synchronized(TapConnectClient::class.java) {
                    if (tapClientInstance == null) {
                        val clientDefaults = builder?.runtimeComponents?.get(ClientDefaults::class.java)!!
                        val (defaultsFirst, defaultsSecond, defaultsThird) = clientDefaults.tripleDefaults
                        // An empty builder package name falls back to the device's package name.
                        val packageName = default_(builder!!.packageName, builder.iDevice!!.packageName)
                        // An unset key or secret falls back to a fixed default string.
                        val appKey = default_(builder.appKey, "APP_KEY_PLACEHOLDER")
                        val appSecret = default_(builder.appSecret, "APP_SECRET_PLACEHOLDER")
                        // Uses a registered KeyValueStore if there is one; otherwise the default
                        // factory's store. ConnectIdLogic also reads from it.
                        val keyValueStore = if (builder.runtimeComponents.contains(KeyValueStore::class.java)) {
                            builder.runtimeComponents.get(KeyValueStore::class.java)!!
                        } else {
                            KeyValueStore.DEFAULT_FACTORY.store
                        }
                        // One config object is shared by the client, the connect id logic, the
                        // bootstrap initializer and every connection.
                        val config = ConnectConfig(
                            packageName, builder.sdkVersion, null, builder.sdkVersion,
                            defaultsFirst, defaultsSecond, defaultsThird,
                            builder.metadata, true, 600,
                            builder.maxBytesInMessage, builder.hasMessageAck, builder.hasMessageTimeOut,
                            builder.connectTimeOut, appKey, appSecret, builder.regionCode,
                            builder.registerPath, keyValueStore, clientDefaults,
                            builder.needCancelExecutorsWhileClose
                        )
                        val env = builder.apiEnv
                        val executorFactory = builder.executorFactory
                        val dnsLogger = DnsLogger(builder.logLevel, "NearX.Connect")
                        val runtimeComponents = builder.runtimeComponents
                        // Both entries must be in place before construction, because the lazy
                        // connectLogic is resolved by the constructor's init block.
                        runtimeComponents.put(DeviceProvider::class.java, builder.iDevice!!)
                        runtimeComponents.put(ConnectIdLogic::class.java, ConnectIdLogic(builder.clientId, config.keyValueStore))
                        // putIfAbsent keeps any implementation registered through option.
                        runtimeComponents.putIfAbsent(IHttpClient::class.java, IHttpClient.create())
                        runtimeComponents.putIfAbsent(BodyConverter::class.java, BodyConverter.create())
                        val instance = TapConnectClient(env, config, executorFactory, dnsLogger, runtimeComponents)
                        instance.logger.info(TAG, config.toString())
                        // initHttpDns below requires dns() to have been set on the builder;
                        // otherwise builder.iDns!! throws before the instance is stored.
                        // Netty && Dns && Statistics
                        instance.initHttpDns(
                            builder.iDns!!, builder.iStatistics, instance.connectLogic.getConnectId(), instance
                        )
                        instance.initNetty(config)
                        // Stored once the asynchronous init has started.
                        tapClientInstance = instance
                        instance
                    } else {
                        tapClientInstance
                    }
                }
            }
            // Fast path when an instance already exists; the builder is not read at all.
            return tapClientInstance
        }
    }

}
