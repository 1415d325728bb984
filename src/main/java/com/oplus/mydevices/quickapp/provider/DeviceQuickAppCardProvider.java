/*
 * A content provider that serves no data. onCreate returns false, query, getType and insert return
 * null, and delete and update report 0 affected rows.
 */
package com.oplus.mydevices.quickapp.provider;

import kotlin.jvm.internal.Intrinsics;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public final class DeviceQuickAppCardProvider extends ContentProvider {
    public boolean onCreate() {
        return false;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Each operation first calls Intrinsics.checkNotNullParameter on uri, so a null uri throws
        // before the null or 0 result is returned. No other argument is checked.
        Intrinsics.checkNotNullParameter(uri, "uri");
        return null;
    }

    public String getType(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return null;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return 0;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return 0;
    }
}
