// Stand-in for the launcher smart engine SDK's entry point that hands out the engine manager and
// its view API (named from its callers' import core.SmartEngineHolder). Without a host engine
// nothing is attached: getManager answers null and runWithApi runs nothing.
package com.oplus.smartsdk;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SmartEngineHolder {
    private static volatile SmartEngineManager manager;
    private static volatile ISmartViewApi api;

    private SmartEngineHolder() {
    }

    /** Set by the host engine when it binds to the app. */
    public static void attach(SmartEngineManager engineManager, ISmartViewApi viewApi) {
        manager = engineManager;
        api = viewApi;
    }

    public static SmartEngineManager getManager() {
        return manager;
    }

    /** Runs block with the engine's API, if an engine is attached. */
    public static void runWithApi(Function1<ISmartViewApi, Unit> block) {
        ISmartViewApi current = api;
        if (current != null) {
            block.invoke(current);
        }
    }
}
