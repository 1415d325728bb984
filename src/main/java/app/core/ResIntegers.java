package app.core;

/** Integer resources that the card views read by holder name. */
public final class ResIntegers {
    /** A lifted card's elevation, in pixels. */
    public static final int CARD_ELEVATION = R.integer.card_elevation;

    private ResIntegers() {
    }
}
