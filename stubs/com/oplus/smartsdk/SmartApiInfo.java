// Stand-in for the launcher smart engine SDK's card request (com.oplus.smartsdk.SmartApiInfo):
// a card's DSL data with the layout to render it in.
package com.oplus.smartsdk;

import android.os.Bundle;

public class SmartApiInfo {
    private final byte[] data;
    private final String layoutName;
    private final int width;
    private final int height;
    private final Bundle options;
    private final Bundle extras;
    private final boolean isDark;

    public SmartApiInfo(byte[] data, String layoutName, int width, int height, Bundle options, Bundle extras, boolean isDark) {
        this.data = data;
        this.layoutName = layoutName;
        this.width = width;
        this.height = height;
        this.options = options;
        this.extras = extras;
        this.isDark = isDark;
    }
}
