// Stand-in for the open-id SDK's HeytapIDSDK. This device has no id service: ids are not supported and none is given.
package com.heytap.openid.sdk;

import android.content.Context;

public final class HeytapIDSDK {
    private HeytapIDSDK() {
    }

    public static void init(Context context) {
    }

    public static boolean isSupported() {
        return false;
    }

    public static String getDUID(Context context) {
        return "";
    }
}
