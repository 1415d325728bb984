// Stand-in for the OplusTrack statistics SDK's entry point. The system statistics service that
// receives the events can't be had: init remembers the apps, and onCommon hands each event of an
// initialized app to the Android log (tag "OplusTrack"); an event of an app never initialized is
// dropped.
package com.oplus.statistics;

import android.content.Context;
import android.util.Log;

import com.oplus.statistics.data.CommonBean;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class OplusTrack {
    private static final String TAG = "OplusTrack";
    private static final Set<String> APP_IDS = ConcurrentHashMap.newKeySet();

    private OplusTrack() {
    }

    public static void init(Context context, String appId, OTrackConfig config) {
        APP_IDS.add(appId);
    }

    public static void onCommon(CommonBean bean, int sendFlag) {
        if (!APP_IDS.contains(bean.getAppId())) {
            Log.w(TAG, "app " + bean.getAppId() + " not initialized, event " + bean.getEventId() + " dropped");
            return;
        }
        Log.i(TAG, "appId=" + bean.getAppId() + " logTag=" + bean.getLogTag() + " eventId=" + bean.getEventId()
                + " headerFlag=" + bean.getHeaderFlag() + " sendFlag=" + sendFlag + " logMap=" + bean.getLogMap());
    }
}
