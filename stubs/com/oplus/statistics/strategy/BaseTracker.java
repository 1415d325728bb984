// Stand-in for the OplusTrack statistics SDK's event builder that generated trackers extend: the
// event's ids and the fields added to it; commit() sends it.
package com.oplus.statistics.strategy;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseTracker {
    protected String mAppId;
    protected final String mLogTag;
    protected final String mEventId;
    protected final Map<String, String> mLogMap = new LinkedHashMap<>();
    protected int mSendFlag;

    protected BaseTracker(String logTag, String eventId) {
        mLogTag = logTag;
        mEventId = eventId;
    }

    public BaseTracker add(Map<String, String> map) {
        mLogMap.putAll(map);
        return this;
    }

    public abstract void commit();
}
