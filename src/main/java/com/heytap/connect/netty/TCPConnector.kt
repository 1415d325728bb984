/*
 * Keeps one Netty TCP connection for a TapConnection, from connect through retries to close, and
 * reports each stage through connection.eventHandler. connect starts the work on the executor,
 * which checks the network, may wait for the resolver's response, then calls realConnect.
 * realConnect hands connectIp a retry budget from config, and connectIp tries one resolver address
 * after another until one connects. All methods share channel, bootstrap and the connecting and
 * closed flags. close is one-way: after it, connect returns at once and realConnect returns -2.
 */
package com.heytap.connect.netty

import app.core.ConnectConfig
import app.core.DnsAddress
import app.core.DnsLogger
import app.core.DnsResolver
import app.core.IdleTimeoutHandler
import app.core.ResponseCallback
import app.core.BootstrapInitializer
import app.core.PipelineInitializer
import app.core.StateFlags
import app.core.TapConnectionHandler
import app.core.TaskExecutor

import com.heytap.connect.TapConnection

import io.netty.bootstrap.Bootstrap
import io.netty.channel.Channel
import io.netty.channel.ChannelPipeline
import io.netty.handler.timeout.IdleStateHandler

/**
 * @Title: (Tcp)连接及心跳处理
 */
class TCPConnector(
    private val connection: TapConnection,
    private val config: ConnectConfig,
    private val ipProvider: DnsResolver?,
    private var nettyConfig: BootstrapInitializer?,
    private val executor: TaskExecutor,
    private val ownsExecutor: Boolean,
) {

    /**
     * Set by connectIp when a connect succeeds and cleared by closeChannel and close; sendMessage
     * reads it to decide whether it can write.
     */
    var channel: Channel?=null
        private set
    /**
     * Built once from nettyConfig and null when nettyConfig is null; restartNetty replaces it when
     * its event loop group is shutting down or already down.
     */
    private var bootstrap: Bootstrap? = nettyConfig?.createBootstrap()
    private var connecting = false
    var closed = false
        private set

    /**
     * Registers a pipeline initializer that drops any handler already named after
     * TapConnectionHandler and adds a fresh one bound to connection. Failures are logged and
     * counted, never thrown.
     */
    private fun addMessageHandler() {
        try {
            nettyConfig?.configurePipeline(object : PipelineInitializer {
                override fun initChannel(channelPipeline: ChannelPipeline) {
                    // Netty rejects a duplicate handler name in addLast, so an old handler must go
                    // before a reconnect adds a new one.
                    if (channelPipeline.get(TapConnectionHandler::class.java.simpleName)!=null) {
                        channelPipeline.remove(TapConnectionHandler::class.java.simpleName)
                    }
                    channelPipeline.addLast(TapConnectionHandler::class.java.simpleName, TapConnectionHandler(connection))
                }
            })
        } catch (e: Exception) {
            DnsLogger.logError(
                connection.logger,
                "Heartbeat", "添加消息管理TapConnectionHandler失败，reason：" + e.message
            )
            connection.recordError()
        }
    }

    /**
     * Status 0 is sent when connect begins and 3 just before dialing an address.
     */
    private fun notifyConnecting(status:Int,msg:String="") {
        connection.eventHandler?.onConnecting(connection,status,msg)
    }

    /**
     * connectIp calls this at the start of every attempt, so a retry after the group has been shut
     * down gets a new BootstrapInitializer and bootstrap built from config.
     */
    fun restartNetty() {
        if (bootstrap != null) {
            if (bootstrap?.group()!!.isShuttingDown || bootstrap?.group()!!.isShutdown || bootstrap?.group()!!.isTerminated) {
                nettyConfig = BootstrapInitializer(config)
                bootstrap = nettyConfig?.createBootstrap()
                log("netty has reboot ...")
            }
        }
    }
    /** 关闭TCP连接相关的资源 */
    fun close() {
        // Only the first call releases anything; later calls return without firing onConnectClosed
        // again.
        if (closed) {
            return
        }
        closed = true
        // Closes the channel first, then the bootstrap's group, then the executor if this
        // connector owns it.
        closeChannel()
        shutdownBootstrap()
        // An executor passed in from outside is left running. Both branches fire onConnectClosed
        // once, but only the owned branch also clears the connecting flag, channel and bootstrap.
        if (ownsExecutor) {
            try {
                executor?.shutdown()
            } catch (ex: Exception) {
                log("线程池释放出错，" + ex.message)
                connection.recordError()
            } finally {
                connection.eventHandler.onConnectClosed(connection)
                connecting = false
                channel = null
                bootstrap = null
            }
        }else{
            connection.eventHandler.onConnectClosed(connection)
        }
    }

    /**
     * Shuts down the bootstrap's event loop group gracefully and logs and counts any error.
     */
    private fun shutdownBootstrap(){
        try {
            if (this.bootstrap != null) {
                this.bootstrap!!.group().shutdownGracefully()
            }
        } catch (e: Exception) {
            log("关闭bootstrap出错，" + e.message)
            connection.recordError()
        }
    }
    /**
     * Removes the idle, message and idle-state handlers by class simple name, then closes the
     * channel. The channel's event loop is shut down only once closed is set, so the closeChannel
     * call inside connect leaves the loop running for reuse.
     */
    private fun closeChannel() {
        try {
            if (channel != null) {
                try {
                    removeHandler(IdleTimeoutHandler::class.java.simpleName)
                    removeHandler(TapConnectionHandler::class.java.simpleName)
                    removeHandler(IdleStateHandler::class.java.simpleName)
                } finally {
                    try {
                        // An exception from close is ignored so that the event loop shutdown and
                        // the reset of channel still run.
                        channel!!.close()
                    } catch (e: Exception) {
                    }
                        try {
                            if (closed) {
                                channel!!.eventLoop().shutdownGracefully()
                            }
                        } catch (e: Exception) {
                            log("关闭channelLoop出错，" + e.message)
                            connection.recordError()
                        }
                    channel = null
                }
            }
        } catch (e: Exception) {
            log("关闭channel出错，" + e.message)
            connection.recordError()
        }
    }

    /** 开始连接 */
    fun connect(netChecker: () -> Boolean) {
        log("connect-line:TCPConnector connect")
        try {
            if (closed || connecting) {
                return
            }
            // The check outside the lock is repeated inside it, so two threads that both pass the
            // first check cannot both start a connect.
            synchronized(this) {
                if (closed || connecting) return
                notifyConnecting(0)
                connecting = true
                closeChannel()

                // The work runs on the executor, and connect returns before any connection is
                // made.
                executor.execute(Runnable {
                    executor.start()
                    // With no network the connector reports -1 and calls close, which is
                    // permanent, so a later connect on this instance does nothing.
                    if(!netChecker()){
                        connection.eventHandler.onConnectFailed(connection, -1, "没有网络权限。。")
                        close()
                    }else{
                        // A resolver that is a ResponseCallback delays realConnect until its
                        // onResponse fires; any other resolver, or none, connects at once.
                        if (ipProvider is ResponseCallback) {
                            ipProvider?.onResponse { realConnect() }
                        } else {
                            realConnect()
                        }
                    }
                })
            }
        } catch (e: Throwable) {
            log("长连接Connect失败，$e")
            connection.recordError()
        }
        finally {
            connecting = false
        }
    }

    /**
     * 原生连接
     */
    private fun connectIp(count: Int, address: DnsAddress?): Int {
        log("connect-line:TCPConnector connectIp")
        restartNetty()
        addMessageHandler()
        // count is the number of attempts left. With maxRetries 3, if three addresses fail in a
        // row the fourth call sees 0, reports -3 and returns it.
        if (count <= 0) {
            connection.eventHandler.onConnectFailed(
                connection,
                -3,
                "无可用Ip或超过建连重试上限。。"
            )
            return -3
        }
        // A null or invalid address uses up one attempt without dialing and moves on to
        // nextAddress. With no resolver, every attempt takes this path until count reaches 0.
        if (address != null && DnsAddress.isValid(address)) {
            notifyConnecting(3, "ipInfo: $address")
            val future = try {
                // sync blocks the current thread, either the executor or the resolver callback,
                // until the connect finishes, and rethrows the failure cause, which turns into a
                // null channel here.
                bootstrap?.connect(address.ip, address.port)?.sync()?.channel()
            } catch (e: Exception) {
                log("执行bootstrap建连失败，$e")
                connection.recordError()
                null
            }
            channel = future

            // A failed address is reported with empty StateFlags and the search moves on, while a
            // success is reported with every flag enabled.
            if (channel == null) {
                ipProvider?.reportResult(address.ip, StateFlags())
                return connectIp(count - 1, ipProvider?.nextAddress())
            }
            connection.eventHandler?.onIpConnected(connection,address)
            ipProvider?.reportResult(address.ip, StateFlags().enableAll())
            return 0
        } else {
            log("ip is unavailable .. $address")
            return connectIp(count - 1, ipProvider?.nextAddress())
        }
    }

    /**
     * Returns 0 when an address connects, -3 when the attempts run out and -2 when already closed.
     * The search starts from the resolver's current address.
     */
    fun realConnect(): Int {
        log("connect-line:TCPConnector realConnect")
        return if (!closed) {
            connection.eventHandler?.onConnectStart(connection)
            connectIp(config.maxRetries(), ipProvider?.currentAddress())
        } else {
            -2
        }
    }

    fun log(msg: String) {
        DnsLogger.log(connection.logger, "Connector", msg)
    }

    /** 移除handler */
    fun removeHandler(handlerName: String?) {
        try {
            channel?.apply {
                if (pipeline()?.get(handlerName) != null) {
                    pipeline()?.remove(handlerName)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            System.err.println("移除handler失败，handlerName=$handlerName")
            connection.recordError()
        }
    }


    /** 发送消息 */
    fun sendMessage(messageId: String, message: Any) {
        // A missing or inactive channel is reported as error -11. writeAndFlush is asynchronous,
        // and no listener is attached, so a write that fails later is not reported here.
        try {
            if (channel == null || channel?.isActive == false) {
                connection?.eventHandler?.onMessageFailed(
                    messageId,
                    -11,
                    "message channel is inActive"
                )
            } else {
                channel?.writeAndFlush(message)
            }
        } catch (e: Exception) {
            log("消息发送失败，$e")
            connection.eventHandler?.onMessageFailed(
                messageId,
                -11,
                e.message.toString()
            )
            connection.recordError()
        }
    }
}
