package app.core;

/**
 * Created once at class load; every caller shares this instance.
 */
public abstract class Defaults {
    /** Shared default instance. */
    public static final DefaultService DEFAULT = new DefaultServiceImpl();
}
