package app.core;

/**
 * Drawable resource ids, each joined to its resource in R.
 */
public abstract class CardDrawables {
    public static final int CARD_BLUETOOTH_OTHER = R.drawable.card_bluetooth_other;
}
