// Stand-in for the launcher card engine helper's click action (com.oplus.smartenginehelper.entity.ClickEntity):
// what happens when a view of a card is tapped, written into the card's DSL data as JSON.
package com.oplus.smartenginehelper.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ClickEntity {
    private final Map<String, String> params = new LinkedHashMap<>();

    /** Adds a key/value pair handed to the target of the click. */
    public void setParams(String key, String value) {
        params.put(key, value);
    }

    /** The kind of click, written as "type". */
    protected abstract String getType();

    /** The fields of this kind of click. */
    protected abstract void writeFields(JSONObject json) throws JSONException;

    /** The click as written into the card data. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", getType());
            writeFields(json);
            if (!params.isEmpty()) {
                json.put("params", new JSONObject(params));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
