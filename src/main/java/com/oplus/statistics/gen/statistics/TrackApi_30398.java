/*
 * Sets up event tracking under the fixed app id and sends common events through CommonTracker.
 * init must run first: it registers the tracking context for the id, hooks the application's
 * lifecycle callbacks and also calls OplusTrack.init. commit then reads that context back, builds
 * a CommonBean and hands it to OplusTrack.onCommon with the tracker's send flag.
 */
package com.oplus.statistics.gen.statistics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.statistics.OTrackConfig;
import com.oplus.statistics.OTrackContext;
import com.oplus.statistics.OplusTrack;
import com.oplus.statistics.data.CommonBean;
import com.oplus.statistics.record.AppLifecycleCallbacks;
import com.oplus.statistics.strategy.BaseTracker;

import java.util.Objects;

/**
 * Auto generator code for track, don't edit please
 */
public class TrackApi_30398 {
    private TrackApi_30398() {
    }

    private static final String TAG = "OplusTrack_TrackApi_30398";

    private static final String APP_ID = "30398";

    public static void init(@NonNull Context context) {
        init(context, null);
    }

    public static void init(@NonNull Context context, @Nullable OTrackConfig config) {
        OTrackContext.createIfNeed(APP_ID, context, config);

        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            // The cast assumes the application context is an Application and throws
            // ClassCastException otherwise.
            AppLifecycleCallbacks.getInstance().init((Application) applicationContext);
        }

        // Compatible with old solutions
        OplusTrack.init(context, APP_ID, config);
    }

    public static class CommonTracker extends BaseTracker {

        private CommonTracker(String logTag, String eventId) {
            super(logTag, eventId);
        }

        /**
         * The constructor is private, so obtain is the only way to get a tracker.
         */
        public static CommonTracker obtain(String logTag, String eventId) {
            return new CommonTracker(logTag, eventId);
        }

        @Override
        public void commit() {
            OTrackContext trackContext = OTrackContext.get(APP_ID);
            // Without an earlier init this throws NullPointerException with that message.
            Objects.requireNonNull(trackContext, "Must call init() first.");

            // A null or empty app id on the tracker falls back to the one stored in the tracking
            // context.
            CommonBean commonBean = new CommonBean(trackContext.getContext(),
                    TextUtils.isEmpty(mAppId) ? trackContext.getAppId() : mAppId,
                    mLogTag,
                    mEventId);

            commonBean.setLogMap(mLogMap);
            commonBean.setHeaderFlag(trackContext.getConfig().getHeaderFlag());

            OplusTrack.onCommon(commonBean, mSendFlag);
        }
    }
}
