package app.core

import io.netty.channel.ChannelPipeline

/** Adds a connection's handlers to the pipeline of each channel that the bootstrap makes. */
interface PipelineInitializer {
    fun initChannel(channelPipeline: ChannelPipeline)
}
