package app.core;

/**
 * A value as Sentinels marks it: null and true have one shared instance each, any other value a new one.
 */
public final class Wrapper {
    public final Object ref;

    public Wrapper(Object ref) {
        this.ref = ref;
    }
}
