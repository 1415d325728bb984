package app.core;

/**
 * Index checks: a column or list index is valid when it is not negative (a lookup that finds
 * nothing answers -1).
 */
public abstract class IndexUtils {
    public static boolean isValid(int index) {
        return index >= 0;
    }
}
