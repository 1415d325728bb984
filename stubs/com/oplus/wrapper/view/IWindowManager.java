// Stand-in for the vendor OS "wrapper" SDK's window manager binder (com.oplus.wrapper.view.IWindowManager):
// reaches the system-only android.view.IWindowManager.
package com.oplus.wrapper.view;

import android.os.IBinder;
import android.os.RemoteException;

public interface IWindowManager {
    /** The display's density before any user change. */
    int getInitialDisplayDensity(int displayId) throws RemoteException;

    abstract class Stub implements IWindowManager {
        /** Wraps the window manager binder; null when there is no binder. */
        public static IWindowManager asInterface(IBinder binder) {
            final android.view.IWindowManager windowManager = android.view.IWindowManager.Stub.asInterface(binder);
            if (windowManager == null) {
                return null;
            }
            return new Stub() {
                @Override
                public int getInitialDisplayDensity(int displayId) throws RemoteException {
                    return windowManager.getInitialDisplayDensity(displayId);
                }
            };
        }
    }
}
