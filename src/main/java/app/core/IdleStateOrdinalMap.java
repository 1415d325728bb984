/*
 * Lets code branch on Netty's IdleState through a fixed int table that a static initializer fills
 * once.
 */
package app.core;

import io.netty.handler.timeout.IdleState;

public abstract class IdleStateOrdinalMap {
    // Maps IdleState ordinals to switch case indices.
    public static final int[] $SwitchMap$io$netty$handler$timeout$IdleState = new int[IdleState.values().length];

    static {
        // Only READER_IDLE and WRITER_IDLE get the numbers 1 and 2. Every other constant, such as
        // ALL_IDLE, stays at 0.
        $SwitchMap$io$netty$handler$timeout$IdleState[IdleState.READER_IDLE.ordinal()] = 1;
        $SwitchMap$io$netty$handler$timeout$IdleState[IdleState.WRITER_IDLE.ordinal()] = 2;
    }
}
