// Stand-in for the launcher card engine helper's "call a content provider" click
// (com.oplus.smartenginehelper.entity.ContentProviderClickEntity).
package com.oplus.smartenginehelper.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentProviderClickEntity extends ClickEntity {
    private String uri;
    private String method;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    @Override
    protected String getType() {
        return "provider";
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        json.putOpt("uri", uri);
        json.putOpt("method", method);
    }
}
