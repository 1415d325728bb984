package app.core;

/**
 * Layout resource ids, each joined to its resource in R.
 */
public abstract class DialogIds {
    public static final int progressLayout = R.layout.progress_layout;
}
