package app.core

import io.netty.bootstrap.Bootstrap
import io.netty.channel.ChannelInitializer
import io.netty.channel.ChannelOption
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.SocketChannel
import io.netty.channel.socket.nio.NioSocketChannel

/**
 * Makes the netty bootstrap of a long connection: one event loop, TCP with the connect timeout of
 * [config], and each channel's pipeline filled by the [PipelineInitializer] set last.
 */
class BootstrapInitializer(private val config: ConnectConfig) {

    @Volatile
    private var pipelineInitializer: PipelineInitializer? = null

    fun createBootstrap(): Bootstrap = Bootstrap()
        .group(NioEventLoopGroup(1))
        .channel(NioSocketChannel::class.java)
        .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, config.connectTimeOut)
        .option(ChannelOption.SO_KEEPALIVE, true)
        .option(ChannelOption.TCP_NODELAY, true)
        .handler(object : ChannelInitializer<SocketChannel>() {
            override fun initChannel(channel: SocketChannel) {
                pipelineInitializer?.initChannel(channel.pipeline())
            }
        })

    fun configurePipeline(initializer: PipelineInitializer) {
        pipelineInitializer = initializer
    }
}
