// Stand-in for the vendor OS framework's build information (com.oplus.os.OplusBuild).
// The vendor OS version is the one the host reports in the system property "mydevices.os_version"
// (0, a build without the vendor OS, when the host sets none); the vendor SDK levels read 0.
package com.oplus.os;

import android.os.SystemProperties;

public final class OplusBuild {
    private OplusBuild() {
    }

    /** The vendor OS version code, read from the host on every call; 0 when the vendor OS is absent. */
    public static int getOplusOSVERSION() {
        return SystemProperties.getInt("mydevices.os_version", 0);
    }

    public static final class VERSION {
        private VERSION() {
        }

        /** Vendor SDK level and its sub-level. */
        public static final int SDK_VERSION = 0;
        public static final int SDK_SUB_VERSION = 0;
    }
}
