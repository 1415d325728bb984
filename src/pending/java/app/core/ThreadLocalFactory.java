package app.core;

public abstract class ThreadLocalFactory {
    public static final ThreadLocal newThreadLocal(Scope2 threadAllocation) {
        // The argument is ignored; each call returns a new, empty ThreadLocal.
        return new ThreadLocal<>();
    }
}
