/*
 * Keeps a Netty idle-state heartbeat on a TapConnection's channel pipeline and reacts when the
 * connection reports it is unavailable. onConnectionEstablished stores the connection and installs
 * an IdleStateHandler plus an IdleTimeoutHandler. onConnectionLost removes the IdleStateHandler,
 * and onAvailabilityChanged(false) reports a timeout disconnect and asks the connection to
 * reconnect. All three callbacks share the stored connection, so nothing acts until
 * onConnectionEstablished has run.
 */
package app.core

import com.heytap.connect.TapConnection
import io.netty.channel.Channel
import io.netty.handler.timeout.IdleStateHandler
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * 心跳监控器
 *
 * 为TapConnection添加或移除固定间隔的心跳处理器，
 * 心跳超时时通知连接断开并重新建立连接。
 *
 * @property heartbeatIntervalMs 心跳间隔（毫秒），最小10秒
 */
class HeartbeatMonitor(
    private var heartbeatIntervalMs: Long = 4 * 60 * 1000L // 4分钟
) : TapConnectionListener {

    private var connection: TapConnection? = null

    init {
        // Intervals under 10 seconds are raised to 10 seconds, so 5000 becomes 10000. The default
        // is 240000 ms.
        if (heartbeatIntervalMs < 10 * 1000L) {
            heartbeatIntervalMs = 10 * 1000L
        }
    }

    /**
     * 连接可用性变化回调
     */
    override fun onAvailabilityChanged(isAvailable: Boolean) {
        // Only a change to unavailable acts: the disconnect event carries a TimeoutException, and
        // reConnect follows it. With no stored connection every ?. call is skipped.
        if (isAvailable) return

        connection?.logger?.warn(TAG, "指定时间内未收到心跳，即将重新建立连接。。")
        connection?.eventHandler?.onDisconnected(
            connection ?: throw NullPointerException(),
            TimeoutException("heartbeat failed for 3 times..")
        )
        connection?.reConnect()
    }

    /**
     * 连接建立回调
     */
    override fun onConnectionEstablished(client: TapConnection) {
        this.connection = client
        addHeartbeatHandler()
    }

    /**
     * 连接丢失回调
     */
    override fun onConnectionLost() {
        removeHeartbeatHandler()
    }

    /**
     * 添加心跳处理器
     */
    private fun addHeartbeatHandler() {
        connection?.logger?.debug(TAG, "开启固定心跳.... 心跳间隔: $heartbeatIntervalMs")
        val channel: Channel? = connection?.getChannel()
        // An inactive channel, or one without a pipeline, gets no handlers.
        if (channel == null || !channel.isActive || channel.pipeline() == null) {
            return
        }
        // The IdleStateHandler goes first in the pipeline, with read idle at three intervals,
        // write idle at one interval and all-idle disabled. With the 4-minute default that is 12
        // and 4 minutes.
        try {
            // 先移除已存在的心跳处理 Handler
            val idleStremHandlerName: String = IdleStateHandler::class.java.simpleName
            // Netty pipeline names must be unique, so a handler already under this name is removed
            // before the new one is added.
            if (channel.pipeline()
                    .get(idleStremHandlerName) != null
            ) {
                channel.pipeline().remove(idleStremHandlerName)
            }
            //1. 添加读写心跳处理器
            channel.pipeline().addFirst(
                idleStremHandlerName,
                IdleStateHandler(
                    heartbeatIntervalMs * 3, heartbeatIntervalMs,
                    0L, TimeUnit.MILLISECONDS
                )
            )
            // 先移除已存在的心跳消息管理 Handler
            val idleTimeoutHandlerName: String = IdleTimeoutHandler::class.java.simpleName
            // The timeout handler is inserted before TapConnectionHandler only when that handler
            // is in the pipeline; otherwise it is not added.
            if (channel.pipeline()
                    .get(idleTimeoutHandlerName) != null
            ) {
                channel.pipeline().remove(idleTimeoutHandlerName)
            }
            //2. 在连接处理器之前添加心跳消息管理 Handler
            if (channel.pipeline().get(TapConnectionHandler::class.java.simpleName) != null) {
                channel.pipeline().addBefore(
                    TapConnectionHandler::class.java.simpleName,
                    IdleTimeoutHandler::class.java.simpleName,
                    IdleTimeoutHandler(
                        connection ?: throw NullPointerException()
                    ),
                )
            }
        } catch (e: Exception) {
            // Failures are logged at debug level and not rethrown, so handlers changed before the
            // failure stay as they are.
            connection?.logger?.debug(TAG, "添加心跳消息管理handler失败，reason：" + e.message)
        }
    }

    /**
     * 移除心跳处理器
     */
    private fun removeHeartbeatHandler() {
        // Only the IdleStateHandler is removed, looked up by its class simple name. An inactive
        // channel is left untouched.
        val channel: Channel? = connection?.getChannel()
        if (channel == null || !channel.isActive || channel.pipeline() == null) {
            return
        }

        try {
            // 移除已存在的心跳处理 Handler
            val idleStremHandlerName: String = IdleStateHandler::class.java.simpleName
            if (channel.pipeline()
                    .get(idleStremHandlerName) != null
            ) {
                channel.pipeline().remove(idleStremHandlerName)
            }
        } catch (e: java.lang.Exception) {
            connection?.logger?.debug(TAG, "移除心跳消息管理handler失败，reason：" + e.message)
        }
    }

    companion object {
        private const val TAG: String = "Heartbeat"
    }
}
