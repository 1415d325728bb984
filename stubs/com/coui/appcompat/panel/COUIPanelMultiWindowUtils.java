// Stand-in for the vendor COUI widget library's panel size helper
// (com.coui.appcompat.panel.COUIPanelMultiWindowUtils).
package com.coui.appcompat.panel;

import android.content.Context;
import android.content.res.Configuration;

public final class COUIPanelMultiWindowUtils {
    private COUIPanelMultiWindowUtils() {
    }

    /**
     * The tallest a panel may be, in pixels: the height of the window the configuration
     * describes (the whole screen, or the app's part of it in multi-window). Without a
     * configuration the context's current one is used.
     */
    public static int getPanelMaxHeight(Context context, Configuration configuration) {
        Configuration config = configuration != null ? configuration : context.getResources().getConfiguration();
        float density = context.getResources().getDisplayMetrics().density;
        if (config.screenHeightDp == Configuration.SCREEN_HEIGHT_DP_UNDEFINED) {
            return context.getResources().getDisplayMetrics().heightPixels;
        }
        return Math.round(config.screenHeightDp * density);
    }
}
