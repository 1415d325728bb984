// Stand-in for the launcher card engine helper's "start an activity" click
// (com.oplus.smartenginehelper.entity.StartActivityClickEntity).
package com.oplus.smartenginehelper.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivityClickEntity extends ClickEntity {
    private String packageName;
    private String action;
    private String data;
    private int flags;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /** The intent's data uri. */
    public void setData(String data) {
        this.data = data;
    }

    /** Adds intent flags to the ones already set. */
    public void addFlag(int flag) {
        flags |= flag;
    }

    @Override
    protected String getType() {
        return "activity";
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        json.putOpt("packageName", packageName);
        json.putOpt("action", action);
        json.putOpt("data", data);
        json.put("flags", flags);
    }
}
