/*
 * Builds a system-property key and a package name from brand strings supplied by BrandInfo,
 * computed once when the class is initialized.
 */
package app.core;

public abstract class SystemPropKeys {
    public static final String regionProperty = "persist.sys." + BrandInfo.systemPropertyBrand() + ".region";
    public static final String brandPackageName = "com." + BrandInfo.packageBrand() + ".mobilephone";
}
