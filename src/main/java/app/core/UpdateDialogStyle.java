package app.core;

/**
 * Style resource ids, each joined to its resource in R.
 */
public abstract class UpdateDialogStyle {
    public static final int builderStyle = R.style.builder_style;
}
