// Stand-in for the launcher card engine helper's DSL writer (com.oplus.smartenginehelper.dsl.DSLCoder).
// A card's DSL data is a JSON tree of views: each node has an "id", a "type", its attributes and
// its "child" array. The coder sets attributes on the nodes by id, writes the tree back out, and
// makes the patch that carries the new data to the card host.
package com.oplus.smartenginehelper.dsl;

import com.oplus.smartenginehelper.entity.ClickEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DSLCoder {
    private static final String KEY_ID = "id";
    private static final String KEY_CHILD = "child";

    private final JSONObject root;

    /** Reads DSL data (UTF-8 JSON). */
    public DSLCoder(byte[] dsl) {
        try {
            root = new JSONObject(new String(dsl, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IllegalArgumentException("not DSL data", e);
        }
    }

    /** Sets one attribute of the view with this id; an id the tree lacks is ignored. */
    public void setCustomData(String id, String key, Object value) {
        JSONObject node = find(root, id);
        if (node == null) {
            return;
        }
        try {
            node.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Removes one attribute of the view with this id. */
    public void removeData(String id, String key) {
        JSONObject node = find(root, id);
        if (node != null) {
            node.remove(key);
        }
    }

    public void setTextViewText(String id, CharSequence text) {
        setCustomData(id, "text", text == null ? null : text.toString());
    }

    public void setTextColor(String id, Object color) {
        setCustomData(id, "textColor", color);
    }

    /** The image: a resource id, or a picture address. */
    public void setImageViewResource(String id, Object source) {
        setCustomData(id, "src", source);
    }

    /** View.VISIBLE (0), View.INVISIBLE (4) or View.GONE (8). */
    public void setVisibility(String id, int visibility) {
        setCustomData(id, "visibility", visibility);
    }

    public void setLayoutWidth(String id, int width) {
        setCustomData(id, "layout_width", width);
    }

    public void setLayoutHeight(String id, int height) {
        setCustomData(id, "layout_height", height);
    }

    public void setAlpha(String id, float alpha) {
        setCustomData(id, "alpha", (double) alpha);
    }

    public void setEnabled(String id, boolean enabled) {
        setCustomData(id, "enable", enabled);
    }

    public void setContentDescription(String id, CharSequence description) {
        setCustomData(id, "contentDescription", description == null ? null : description.toString());
    }

    /** What a tap on the view does; several actions run in the given order. */
    public void setOnClick(String id, ClickEntity... entities) {
        JSONArray actions = new JSONArray();
        for (ClickEntity entity : entities) {
            if (entity != null) {
                actions.put(entity.toJson());
            }
        }
        setCustomData(id, "onClick", actions);
    }

    public void setOnClickStartActivity(String id, ClickEntity entity) {
        setOnClick(id, entity);
    }

    public void setOnClickStartContentProvider(String id, ClickEntity entity) {
        setOnClick(id, entity);
    }

    /** The whole tree as UTF-8 JSON. */
    public byte[] build() {
        return root.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The patch from the old data to the new: without old data, the new data itself; otherwise a
     * JSON object whose "patch" array holds, for each view whose attributes differ, its id with
     * the attributes it now has ("" for one it lost).
     */
    public byte[] createPatch(byte[] oldData, byte[] newData) {
        if (oldData == null) {
            return newData.clone();
        }
        try {
            JSONObject oldRoot = new JSONObject(new String(oldData, StandardCharsets.UTF_8));
            JSONObject newRoot = new JSONObject(new String(newData, StandardCharsets.UTF_8));
            List<JSONObject> nodes = new ArrayList<>();
            collect(newRoot, nodes);
            JSONArray changes = new JSONArray();
            for (JSONObject node : nodes) {
                String id = node.optString(KEY_ID, null);
                if (id == null) {
                    continue;
                }
                JSONObject before = find(oldRoot, id);
                JSONObject change = diff(before, node);
                if (change.length() > 0) {
                    change.put(KEY_ID, id);
                    changes.put(change);
                }
            }
            return new JSONObject().put("patch", changes).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not DSL data", e);
        }
    }

    private static JSONObject diff(JSONObject before, JSONObject after) throws JSONException {
        JSONObject change = new JSONObject();
        Iterator<String> keys = after.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (KEY_CHILD.equals(key) || KEY_ID.equals(key)) {
                continue;
            }
            Object value = after.get(key);
            Object old = before == null ? null : before.opt(key);
            if (old == null || !String.valueOf(old).equals(String.valueOf(value))) {
                change.put(key, value);
            }
        }
        if (before != null) {
            Iterator<String> oldKeys = before.keys();
            while (oldKeys.hasNext()) {
                String key = oldKeys.next();
                if (!KEY_CHILD.equals(key) && !after.has(key)) {
                    change.put(key, "");
                }
            }
        }
        return change;
    }

    private static void collect(JSONObject node, List<JSONObject> out) {
        out.add(node);
        JSONArray children = node.optJSONArray(KEY_CHILD);
        if (children == null) {
            return;
        }
        for (int i = 0; i < children.length(); i++) {
            JSONObject child = children.optJSONObject(i);
            if (child != null) {
                collect(child, out);
            }
        }
    }

    private static JSONObject find(JSONObject node, String id) {
        if (id.equals(node.optString(KEY_ID, null))) {
            return node;
        }
        JSONArray children = node.optJSONArray(KEY_CHILD);
        if (children == null) {
            return null;
        }
        for (int i = 0; i < children.length(); i++) {
            JSONObject child = children.optJSONObject(i);
            if (child != null) {
                JSONObject found = find(child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
