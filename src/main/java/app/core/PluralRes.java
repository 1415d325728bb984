package app.core;

/**
 * Plurals resource ids, each joined to its resource in R.
 */
public abstract class PluralRes {
    public static final int paired_device_count = R.plurals.paired_device_count;
}
