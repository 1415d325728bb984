/*
 * Looks up the ServiceInfo of this service's own manifest entry through PackageManager, using the
 * flags from ServiceFlags combined with 128.
 */
package app.core;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public abstract class ServiceInfoProvider extends Service {
    public static ServiceInfo getServiceInfo(Context context) throws PackageManager.NameNotFoundException {
        // 512 | 128 gives 640 as the query flags.
        int serviceFlags = ServiceFlags.getServiceFlags() | 128;
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, ServiceInfoProvider.class);
        // Throws NameNotFoundException when the component is not declared in the manifest.
        return packageManager.getServiceInfo(componentName, serviceFlags);
    }

    public abstract static class ServiceFlags {
        public static int getServiceFlags() {
            return 512;
        }
    }
}
