// Stand-in for the quick-app storage SDK's provider base (org.brivirel.storage.BaseSharedProvider):
// a content provider that answers call() requests from trusted apps only.
package org.brivirel.storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.brivirel.storage.util.PermissionUtil;

public abstract class BaseSharedProvider extends ContentProvider {

    /** Answers one request; null when there is nothing to answer. */
    public abstract Bundle doHandleRequestData(Request request);

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!checkPermission()) {
            return null;
        }
        return doHandleRequestData(new Request(method, arg, extras));
    }

    /** Whether the calling app is trusted: this app itself, or a registered host whose signature still matches. */
    public boolean checkPermission() {
        Context context = getContext();
        String caller = getCallingPackage();
        return context != null && caller != null && PermissionUtil.INSTANCE.isTrustedHost(context, caller, true);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
