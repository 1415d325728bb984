/*
 * Sends one statistics event. It logs the event at debug level, obtains a tracker for the log tag
 * and event id, adds the optional map and commits.
 */
package com.heytap.mydevices.statistics;

import app.core.Logger2;

import com.oplus.statistics.gen.statistics.TrackApi_30398;

import java.util.Map;

public final class StatisticsUtils {
    private static final String TAG = "StatisticsUtils";
    public static final StatisticsUtils INSTANCE = new StatisticsUtils();
    private StatisticsUtils() {
    }

    public static final void upload(String eventId, String logTag, Map<String, String> map) {
        Logger2.forest.debug(TAG, "upload event: " + eventId + ", logTag: " + logTag + " \n logMap: " + map);
        TrackApi_30398.CommonTracker tracker = TrackApi_30398.CommonTracker.obtain(logTag, eventId);
        // A null map sends the event with no extra fields.
        if (map != null) {
            tracker.add(map);
        }
        // A commit failure is logged and swallowed, so it does not reach the caller.
        try {
            tracker.commit();
        } catch (Exception exception) {
            Logger2.forest.error(TAG, "tracker error!", exception);
        }
    }
}
