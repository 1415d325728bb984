// Stand-in for the MSP SDK's SdkAgent: there is no MSP service to bind, so init has nothing to do.
package com.heytap.msp.sdk;

import android.content.Context;

public final class SdkAgent {
    private SdkAgent() {
    }

    public static void init(Context context) {
    }
}
