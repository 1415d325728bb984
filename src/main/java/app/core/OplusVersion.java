/*
 * Static capability checks. Three of them return true unconditionally. The rest read the OS
 * version from OplusBuild on every call, with no caching, and compare it against fixed thresholds.
 */
package app.core;

import com.oplus.os.OplusBuild;

public abstract class OplusVersion {

    public static final boolean isAlwaysEnabled() {
        return true;
    }

    public static final boolean isStableSupported() {
        return true;
    }

    public static final boolean isLegacySupported() {
        return true;
    }

    public static final int getOplusOsVersion() {
        return OplusBuild.getOplusOSVERSION();
    }

    /**
     * The comparison is inclusive, so a version of exactly 27 passes.
     */
    public static final boolean isOsVersionAtLeast27() {
        return OplusBuild.getOplusOSVERSION() >= 27;
    }

    public static final boolean isOsVersionAtLeast29() {
        return OplusBuild.getOplusOSVERSION() >= 29;
    }

    public static final boolean isOsVersionAtLeast34() {
        return OplusBuild.getOplusOSVERSION() >= 34;
    }

    public static final boolean isOsVersionAtLeast35() {
        return OplusBuild.getOplusOSVERSION() >= 35;
    }
}
