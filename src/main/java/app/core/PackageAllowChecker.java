/*
 * Decides whether a package is allowed by asking the device app configuration whether it holds
 * that package name.
 */
package app.core;

public final class PackageAllowChecker {
   public final DeviceAppConfigManagerApi config;

   public PackageAllowChecker(DeviceAppConfigManagerApi config) {
      ParamChecks.checkNotNull(config, "config");
      this.config = config;
   }

   public final boolean isAllowed(String packageName) {
      ParamChecks.checkNotNull(packageName, "packageName");
      return this.config.hasDeviceApp(packageName);
   }
}
