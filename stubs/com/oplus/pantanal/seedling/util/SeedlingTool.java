// Stand-in for the system UI "seedling" SDK's entry point (com.oplus.pantanal.seedling.util.SeedlingTool).
// A stock system UI has no live-card ("fluid cloud") host: support is reported absent, a start or
// end request is answered with the failure code, and data updates have nowhere to go.
package com.oplus.pantanal.seedling.util;

import android.content.Context;

import com.oplus.pantanal.seedling.bean.SeedlingCard;
import com.oplus.pantanal.seedling.bean.SeedlingIntent;
import com.oplus.pantanal.seedling.intent.IIntentResultCallBack;
import com.oplus.pantanal.seedling.update.SeedlingCardOptions;

import org.json.JSONObject;

public final class SeedlingTool {
    /** Result code: the host did not take the request. */
    public static final int RESULT_FAILURE = 1;

    private SeedlingTool() {
    }

    public static boolean isSupportFluidCloud(Context context) {
        return false;
    }

    /** Asks to hear the results of requests with these actions. */
    public static void registerResultCallBack(Context context, String... actions) {
    }

    public static void sendSeedling(Context context, SeedlingIntent intent) {
        sendSeedling(context, intent, null);
    }

    public static void sendSeedling(Context context, SeedlingIntent intent, IIntentResultCallBack callBack) {
        if (callBack != null) {
            callBack.onIntentResultCodeCallBack(intent.getAction(), intent.getFlag().ordinal(), RESULT_FAILURE);
        }
    }

    public static void updateData(SeedlingCard card, JSONObject data, SeedlingCardOptions options) {
    }
}
