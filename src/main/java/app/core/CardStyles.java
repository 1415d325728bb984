package app.core;

/**
 * Style resource ids, each joined to its resource in R.
 */
public abstract class CardStyles {
    public static final int coordinatedText = R.style.coordinated_text;
}
