/*
 * Abstract channel base combining ChannelSupport with owner and receive-channel contracts.
 */
package app.core;

import kotlinx.coroutines.channels.ReceiveChannel;

public abstract class ChannelBase extends ChannelSupport implements ChannelOwner, ReceiveChannel {
    protected ChannelBase() {
        super(null, null, false, false);
    }
}
