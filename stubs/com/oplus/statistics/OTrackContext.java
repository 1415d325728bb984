// Stand-in for the OplusTrack statistics SDK's per-app context: one per app id, holding the
// application context and the app's settings (a header flag of 0 when none are given).
package com.oplus.statistics;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public class OTrackContext {
    private static final ConcurrentHashMap<String, OTrackContext> CONTEXTS = new ConcurrentHashMap<>();

    private final String appId;
    private final Context context;
    private final OTrackConfig config;

    private OTrackContext(String appId, Context context, OTrackConfig config) {
        this.appId = appId;
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext != null ? applicationContext : context;
        this.config = config != null ? config : new OTrackConfig(0);
    }

    /** The app id's context; an existing one is kept as it is. */
    public static OTrackContext createIfNeed(String appId, Context context, OTrackConfig config) {
        return CONTEXTS.computeIfAbsent(appId, id -> new OTrackContext(id, context, config));
    }

    /** The app id's context, or null before createIfNeed. */
    public static OTrackContext get(String appId) {
        return CONTEXTS.get(appId);
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public OTrackConfig getConfig() {
        return config;
    }
}
