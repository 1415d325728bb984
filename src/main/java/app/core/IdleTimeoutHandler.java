/*
 * Netty inbound handler that reacts to idle events on a TapConnection's channel. A read timeout
 * disconnects the client through its event handler, and a write timeout sends a heartbeat message.
 * ALL_IDLE and non-idle events cause no action here.
 */
package app.core;

import com.heytap.connect.TapConnection;
import com.heytap.connect.message.MessageCreator;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import kotlin.jvm.internal.Intrinsics;

public final class IdleTimeoutHandler extends ChannelInboundHandlerAdapter {

    public final TapConnection client;

    public IdleTimeoutHandler(TapConnection client) {
        Intrinsics.checkNotNullParameter(client, "client");
        this.client = client;
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // The event is forwarded down the pipeline first, so later handlers still receive it
        // whatever this handler then does.
        super.userEventTriggered(ctx, evt);
        if (evt instanceof IdleStateEvent) {
            IdleState state = ((IdleStateEvent) evt).state();
            if (state != null) {
                switch (state) {
                    case READER_IDLE:
                        this.client.getEventHandler().disconnect(this.client, false);
                        break;
                    case WRITER_IDLE:
                        MessageCreator.INSTANCE.sendHeartbeatMessage(this.client);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
