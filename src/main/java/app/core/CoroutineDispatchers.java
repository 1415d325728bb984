/*
 * Chooses, once at class load, the Delay implementation for timed coroutine work: the default
 * executor unless the kotlinx.coroutines.main.delay system property is true.
 */
package app.core;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.MainDispatchersKt;
import kotlinx.coroutines.internal.SystemPropsKt;

public abstract class CoroutineDispatchers {
    public static final boolean delayEnabled = SystemPropsKt.systemProp("kotlinx.coroutines.main.delay", false);
    /**
     * Computed after delayEnabled because static fields initialise in order, and the choice never
     * changes afterwards.
     */
    public static final kotlinx.coroutines.Delay mainDispatcher = createMainDispatcher();

    public static final kotlinx.coroutines.Delay getMainDispatcher() {
        return mainDispatcher;
    }

    // Uses the main dispatcher only when opted in and available, otherwise the default one.
    public static final kotlinx.coroutines.Delay createMainDispatcher() {
        if (!delayEnabled) {
            return kotlinx.coroutines.DefaultExecutor.INSTANCE;
        }
        MainCoroutineDispatcher main = Dispatchers.getMain();
        // Main is used only if it is not the missing-dispatcher placeholder and also implements
        // Delay.
        return !MainDispatchersKt.isMissing(main) && main instanceof kotlinx.coroutines.Delay ? (kotlinx.coroutines.Delay) main : kotlinx.coroutines.DefaultExecutor.INSTANCE;
    }
}
