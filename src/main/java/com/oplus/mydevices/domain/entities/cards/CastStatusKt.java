/*
 * Private integer codes for cast states: disabled 0, off 1, opening 2, on 3, closing 4.
 */
package com.oplus.mydevices.domain.entities.cards;

public final class CastStatusKt {
    private static final int VALUE_CLOSING = 4;
    private static final int VALUE_DISABLED = 0;
    private static final int VALUE_OFF = 1;
    private static final int VALUE_ON = 3;
    private static final int VALUE_OPENING = 2;
}
