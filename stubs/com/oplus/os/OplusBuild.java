// Stand-in for the vendor OS framework's build information (com.oplus.os.OplusBuild).
// A stock Android build carries no vendor OS, so every vendor version reads 0.
package com.oplus.os;

public final class OplusBuild {
    private OplusBuild() {
    }

    /** The vendor OS version code; 0 when the vendor OS is absent. */
    public static int getOplusOSVERSION() {
        return VERSION.SDK_VERSION;
    }

    public static final class VERSION {
        private VERSION() {
        }

        /** Vendor SDK level and its sub-level. */
        public static final int SDK_VERSION = 0;
        public static final int SDK_SUB_VERSION = 0;
    }
}
