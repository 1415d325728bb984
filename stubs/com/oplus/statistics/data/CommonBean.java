// Stand-in for the OplusTrack statistics SDK's event: app id, log tag, event id and its fields.
package com.oplus.statistics.data;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommonBean {
    private final Context context;
    private final String appId;
    private final String logTag;
    private final String eventId;
    private Map<String, String> logMap = new LinkedHashMap<>();
    private int headerFlag;

    public CommonBean(Context context, String appId, String logTag, String eventId) {
        this.context = context;
        this.appId = appId;
        this.logTag = logTag;
        this.eventId = eventId;
    }

    public void setLogMap(Map<String, String> logMap) {
        this.logMap = logMap;
    }

    public void setHeaderFlag(int headerFlag) {
        this.headerFlag = headerFlag;
    }

    public String getAppId() {
        return appId;
    }

    public String getLogTag() {
        return logTag;
    }

    public String getEventId() {
        return eventId;
    }

    public Map<String, String> getLogMap() {
        return logMap;
    }

    public int getHeaderFlag() {
        return headerFlag;
    }
}
