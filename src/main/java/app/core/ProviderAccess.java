/*
 * Base for content-provider access: stores the context's ContentResolver for subclasses, which
 * supply a ContentValues update, a JSON bulk update and a column query.
 */
package app.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

public abstract class ProviderAccess {
    public ContentResolver resolver;

    public ProviderAccess(Context context) {
        this.resolver = context.getContentResolver();
    }

    public abstract int update(Uri uri, ContentValues values);

    public abstract int bulkUpdate(Uri uri, JSONObject data);

    public abstract String[] queryColumns(Uri uri, int type);
}
