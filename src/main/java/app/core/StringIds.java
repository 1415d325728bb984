package app.core;

/**
 * Title and message string resource ids, held as mutable static fields.
 */
public abstract class StringIds {
    public static int titleStringId = 2131820620;
    public static int messageStringId = 2131820820;
}
