package app.core;

public final class PackageAllowChecker {
   public final DeviceAppConfig2 config;

   public PackageAllowChecker(DeviceAppConfig2 config) {
      ParamChecks.checkNotNull(config, "config");
      this.config = config;
   }

   /**
    * Null names are rejected here; the answer comes entirely from the config's isSupported.
    */
   public final boolean isAllowed(String packageName) {
      ParamChecks.checkNotNull(packageName, "packageName");
      return this.config.hasDeviceApp(packageName);
   }
}
