// Stand-in for the vendor OS "wrapper" SDK's service lookup (com.oplus.wrapper.os.ServiceManager):
// asks android.os.ServiceManager; null when no such service runs.
package com.oplus.wrapper.os;

import android.os.IBinder;

public final class ServiceManager {
    private ServiceManager() {
    }

    public static IBinder getService(String name) {
        return android.os.ServiceManager.getService(name);
    }
}
