/*
 * Integer codes for placeholder style types, held as constants on a final class that exposes one
 * shared instance and cannot otherwise be created.
 */
package org.brivirel.card.common;

public final class CardSdkConstants {
    public static final CardSdkConstants INSTANCE = new CardSdkConstants();

    /**
     * -1 marks no placeholder style, and the other codes count up from zero.
     */
    public static final int PLACE_HOLDER_STYLE_TYPE_NONE = -1;
    public static final int PLACE_HOLDER_STYLE_TYPE_DEFAULT = 0;
    public static final int PLACE_HOLDER_STYLE_TYPE_ONE_TO_ONE = 1;
    public static final int PLACE_HOLDER_STYLE_TYPE_TWO_TO_ONE = 2;
    private CardSdkConstants() {
    }
}
