/*
 * Picks a BufferedChannel or ConflatedBufferedChannel and its buffer size from the requested
 * capacity and overflow policy, following the special capacity values listed in the class comment.
 * createChannelWithDefaults first swaps in defaults chosen by a bit mask, then delegates to
 * createChannel.
 */
package app.core;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.BufferedChannel;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ConflatedBufferedChannel;

/**
 * Creates channels for a capacity and overflow policy.
 *
 * Capacity -2 selects the default buffer capacity, -1 a conflated channel,
 * 0 a rendezvous channel and [Integer.MAX_VALUE] an unlimited one.
 */
public abstract class ChannelFactory {
    public static final Channel createChannel(int capacity, BufferOverflow onBufferOverflow, Function1 onListener) {
        int bufferCapacity;
        BufferedChannel actual;

        if (capacity == -2) {
            // With the default capacity, only SUSPEND keeps the default-sized buffer. Any other
            // policy gets a one-slot buffer that applies that policy.
            if (onBufferOverflow == BufferOverflow.SUSPEND) {
                bufferCapacity = Channel.Factory.getCHANNEL_DEFAULT_CAPACITY$kotlinx_coroutines_core();
                actual = new BufferedChannel(bufferCapacity, onListener);
            } else {
                actual = new ConflatedBufferedChannel(1, onBufferOverflow, onListener);
            }
        } else if (capacity == -1) {
            // Conflated mode fixes its own policy, so any argument other than SUSPEND is rejected
            // with IllegalArgumentException rather than ignored.
            if (onBufferOverflow != BufferOverflow.SUSPEND) {
                throw new IllegalArgumentException(
                        "CONFLATED capacity cannot be used with non-default onBufferOverflow".toString());
            }
            actual = new ConflatedBufferedChannel(1, BufferOverflow.DROP_OLDEST, onListener);
        } else if (capacity == 0) {
            if (onBufferOverflow == BufferOverflow.SUSPEND) {
                // A rendezvous channel cannot drop values, so with a policy other than SUSPEND,
                // capacity 0 becomes a one-slot buffer instead.
                actual = new BufferedChannel(0, onListener);
            } else {
                actual = new ConflatedBufferedChannel(1, onBufferOverflow, onListener);
            }
        } else if (capacity == Integer.MAX_VALUE) {
            actual = new BufferedChannel(Integer.MAX_VALUE, onListener);
        } else if (onBufferOverflow == BufferOverflow.SUSPEND) {
            actual = new BufferedChannel(capacity, onListener);
        } else {
            actual = new ConflatedBufferedChannel(capacity, onBufferOverflow, onListener);
        }
        return actual;
    }

    /**
     * Each set bit of defaultsMask replaces the matching argument with its default:
     * 1 capacity 0, 2 [BufferOverflow.SUSPEND], 4 no listener.
     */
    public static Channel createChannelWithDefaults(int capacity, BufferOverflow onBufferOverflow,
            Function1 onListener, int defaultsMask, Object marker) {
        // marker is not read. Example: mask 3 gives capacity 0 with SUSPEND, a rendezvous
        // BufferedChannel. Mask 1 with DROP_OLDEST gives a one-slot ConflatedBufferedChannel.
        return createChannel((defaultsMask & 1) != 0 ? 0 : capacity,
                (defaultsMask & 2) != 0 ? BufferOverflow.SUSPEND : onBufferOverflow,
                (defaultsMask & 4) != 0 ? null : onListener);
    }
}
