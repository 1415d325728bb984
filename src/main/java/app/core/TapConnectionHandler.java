/*
 * Netty inbound handler that ties one channel's lifecycle to a single TapConnection. Activation,
 * inactivity and exceptions are reported to the connection's event handler, and inactivity and
 * exceptions also close the channel through closeChannel. Reads accept only MqttMessage objects
 * whose decoding succeeded and finished, and pass them to dispatchMessage; anything else throws
 * out of channelRead.
 */
package app.core;

import com.heytap.connect.TapConnection;
import com.heytap.push.codec.mqtt.MqttMessage;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import kotlin.jvm.internal.Intrinsics;

/**
 * Forwards channel events of a {@link TapConnection} to its event handler and dispatches decoded
 * messages to the connection.
 */
public final class TapConnectionHandler extends ChannelInboundHandlerAdapter {

    public final TapConnection connection;

    public TapConnectionHandler(TapConnection connection) {
        super();
        Intrinsics.checkNotNullParameter(connection, "connection");
        this.connection = connection;
    }

    /**
     * Accepts a null context; it closes the channel first and then the context, and skips the
     * channel call when ctx.channel() returns null.
     */
    public final void closeChannel(ChannelHandlerContext ctx) {
        if (ctx != null) {
            Channel channel = ctx.channel();
            if (channel != null) {
                channel.close();
            }
        }
        if (ctx != null) {
            ctx.close();
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // The super call passes the event on to the next handler in the pipeline before the
        // connection is notified.
        super.channelActive(ctx);
        this.connection.getEventHandler().onChannelActive(connection);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        this.connection.getEventHandler().onChannelInactive(connection);
        closeChannel(ctx);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // Anything other than a MqttMessage throws, and Netty routes that exception to
        // exceptionCaught.
        if (!(msg instanceof MqttMessage)) {
            throw new IllegalArgumentException("make sure the message instance is correct..");
        }

        // check for valid message
        MqttMessage message = (MqttMessage) msg;
        // A failed or unfinished decoder result is thrown here, so dispatchMessage only receives
        // messages whose decoding completed successfully.
        if (!message.decoderResult().isSuccess() || !message.decoderResult().isFinished()) {
            throw new IllegalArgumentException(("Invalid Message : " + message.decoderResult()).toString());
        }
        this.connection.dispatchMessage(message);

    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
            throws Exception {
        // The exception is passed down the pipeline first, then the channel is closed, and only
        // after that is onDisconnected called with the cause.
        super.exceptionCaught(ctx, cause);
        closeChannel(ctx);
        this.connection.getEventHandler().onDisconnected(connection, cause);
    }

}
