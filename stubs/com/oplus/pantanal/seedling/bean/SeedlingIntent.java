// Stand-in for the system UI "seedling" SDK's request to start or end a live card
// (com.oplus.pantanal.seedling.bean.SeedlingIntent).
package com.oplus.pantanal.seedling.bean;

import com.oplus.pantanal.seedling.update.SeedlingCardOptions;

import org.json.JSONObject;

public class SeedlingIntent {
    private final long time;
    private final String action;
    private final SeedlingIntentFlagEnum flag;
    private final JSONObject extraData;
    private final JSONObject initData;
    private final SeedlingCardOptions options;

    public SeedlingIntent(long time, String action, SeedlingIntentFlagEnum flag) {
        this(time, action, flag, null, null, null);
    }

    public SeedlingIntent(long time, String action, SeedlingIntentFlagEnum flag, JSONObject extraData,
                          JSONObject initData, SeedlingCardOptions options) {
        this.time = time;
        this.action = action;
        this.flag = flag;
        this.extraData = extraData;
        this.initData = initData;
        this.options = options;
    }

    public String getAction() {
        return action;
    }

    public SeedlingIntentFlagEnum getFlag() {
        return flag;
    }
}
