/*
 * Holds dimension resource IDs as static ints that the preview code reads by field name.
 */
package app.core;

/**
 * Abstract and holding only statics, so it is used without an instance.
 */
public abstract class PreviewDimenIds {
    public static int dimen0 = 2131099776;
    public static int dimen1 = 2131099777;
    public static int dimen2 = 2131099790;
    public static int dimen3 = 2131099791;
    public static int dimen4 = 2131099792;
    public static int dimen5 = 2131099793;
    public static int dimen6 = 2131099794;
    public static int dimen7 = 2131099795;
}
