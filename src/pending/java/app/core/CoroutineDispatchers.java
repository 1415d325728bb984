package app.core;

public abstract class CoroutineDispatchers {
    /**
     * Read once when the class loads, so later changes to the property have no effect.
     */
    public static final boolean delayEnabled = SystemProps.getBoolean("kotlinx.coroutines.main.delay", false);
    /**
     * Fixed at class initialization and shared by every caller.
     */
    public static final kotlinx.coroutines.h mainDispatcher = createMainDispatcher();

    public static final kotlinx.coroutines.h getMainDispatcher() {
        return mainDispatcher;
    }

    // Uses the main dispatcher only when opted in and available, otherwise the default one.
    public static final kotlinx.coroutines.h createMainDispatcher() {
        if (!delayEnabled) {
            return kotlinx.coroutines.g.i;
        }
        MainDispatcher main = DispatcherHolder.getMain();
        return !MainDispatcherChecks.isMissing(main) && main instanceof kotlinx.coroutines.h ? (kotlinx.coroutines.h) main : kotlinx.coroutines.g.i;
    }
}
