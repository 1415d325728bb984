/*
 * Holds the app's build flavor and its major and minor version in mutable static fields. The
 * getters format whatever values are current through VersionFormatter, so they read 0 and 0 until
 * the setters run.
 */
package app.core;

public final class AppVersion {
    public static final AppVersion INSTANCE = new AppVersion();

    public static String buildFlavor = "prod";

    public static int versionMajor;

    public static int versionMinor;

    public static final String getVersionDisplay() {
        return VersionFormatter.INSTANCE.formatVersionDisplay(versionMajor, versionMinor);
    }

    public static final String getVersionName() {
        return VersionFormatter.INSTANCE.formatVersionName(versionMajor, versionMinor);
    }

    public static final void setVersionMajor(int m) {
        versionMajor = m;
    }

    public static final void setVersionMinor(int m) {
        versionMinor = m;
    }
}
