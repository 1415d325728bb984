// Stand-in for the launcher smart engine SDK's manager (com.oplus.smartsdk.SmartEngineManager):
// knows the context of the host app the engine runs for.
package com.oplus.smartsdk;

import android.content.Context;

public class SmartEngineManager {
    private final Context hostContext;

    public SmartEngineManager(Context hostContext) {
        this.hostContext = hostContext;
    }

    public Context getHostContext() {
        return hostContext;
    }
}
