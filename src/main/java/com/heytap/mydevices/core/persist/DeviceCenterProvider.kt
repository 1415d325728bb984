package com.heytap.mydevices.core.persist

import app.core.BundleTransport
import app.core.Logger2
import app.core.MyDeviceDatabaseHelper
import app.core.CursorExtKt
import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import org.koin.android.ext.android.inject

class DeviceCenterProvider : ContentProvider() {
    companion object {
        const val AUTHORITY = "com.oplus.mydevices.DeviceCenterProvider"
        private const val TAG = "DeviceCenterProvider"
        private const val URL_CODE_PAIRED_DEVICE = 100
    }

    /**
     * Koin's inject() is lazy, so these dependencies are resolved on first access rather than when
     * the provider is constructed.
     */
    private val providerCallProcessor: BundleTransport by inject()
    private val dbOpenHelper: MyDeviceDatabaseHelper by inject()
    /**
     * Starts with no entries, so URIs only match after onCreate has called initUriMatcher.
     */
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    /**
     * 增删改查操作, 根据传入的uri获取表,只查表'paired_device'
     * @param uri 传入要操作的uri
     * @return 更新的表名, 返回空，表示无法找到表可能是uri有错误
     */
    private fun getTable(uri: Uri): String? {
        Logger2.d(TAG, "getTable")

        // Only the exact registered path maps to a table name; any other URI, including one with a
        // row id appended, yields null.
        return when (uriMatcher.match(uri)) {
            URL_CODE_PAIRED_DEVICE -> "paired_device"
            else -> null
        }
    }

    // 初始化匹配器
    private fun initUriMatcher() {
        Logger2.d(TAG, "initUriMatcher")
        uriMatcher.addURI(AUTHORITY, "paired_device", URL_CODE_PAIRED_DEVICE)
    }

    // query paired device
    private fun queryPairedDevice(selection: String?, selectionArgs: Array<String>?): Cursor? {
        // 查询数据库，返回配对的设备
        var cursor: Cursor? = null
        try {
            val db = dbOpenHelper.readableDatabase
            // All columns are read, with no grouping, ordering or limit, because the caller's
            // projection and sort order are not passed to this method.
            cursor = db?.query(
                "paired_device",
                null, selection, selectionArgs, null,
                null, null, null
            )

            // 拿到的cursor需要转换后再返回
            return cursor?.let { CursorExtKt.toPairedDeviceCursor(it) }
        } catch (e: Throwable) {
            Logger2.error(TAG, "query fatal error!", e)
            return null
        } finally {
            // The raw cursor is closed here on both the success path and the error path, after the
            // conversion above has run.
            cursor?.close()
        }
    }

    /**
     * Which methods are handled, and how, is decided by BundleTransport; no package check is made
     * at this point.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        Logger2.d(TAG, "call: method=$method, arg=$arg")
        return providerCallProcessor.call(method, arg, extras)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        // Writes proceed only when the caller reports this app's own package name; any other
        // caller gets 0 rows.
        if (callingPackage != context?.packageName) {
            Logger2.w(TAG, "$callingPackage don't have permission to invoke this function")
            return 0
        }

        val db = dbOpenHelper.writableDatabase
        val tableName = getTable(uri) ?: return 0

        // 删除内容
        try {
            // A null database makes count null, which is reported as 0 deleted rows.
            val count = db?.delete(tableName, selection, selectionArgs)
            Logger2.w(TAG, "delete $tableName count : $count")
            return count ?: 0
        } catch (throwable: Throwable) {
            Logger2.error(TAG, "delete $tableName error!", throwable)
            Logger2.i(TAG, "failed to delete $tableName, uri:$uri")
            return 0
        }
    }

    /**
     * No MIME type is reported for any URI.
     */
    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        if (callingPackage != context?.packageName) {
            Logger2.w(TAG, "$callingPackage don't have permission to invoke this function")
            return null
        }

        val db = dbOpenHelper.writableDatabase
        val tableName = getTable(uri) ?: return null

        // 插入数据
        try {
            // CONFLICT_REPLACE removes any row that clashes on a unique constraint and then
            // inserts the new one, so inserting an existing device overwrites it instead of
            // failing.
            val index = db?.insertWithOnConflict(
                tableName, null,
                values, SQLiteDatabase.CONFLICT_REPLACE
            )
            Logger2.d(TAG, "insert $tableName data: $index")
            // Null means there was no database, and -1 is the SQLite insert failure. On success
            // the incoming URI is returned unchanged, not a URI carrying the new row id.
            if (index == null || index == -1L) {
                return null
            }
            return uri
        } catch (throwable: Throwable) {
            Logger2.error(TAG, "insert $tableName error!", throwable)
        }
        return null
    }

    override fun onCreate(): Boolean {
        Logger2.d(TAG, "onCreate")
        // The matcher must be filled here because every CRUD method relies on it to resolve the
        // table.
        initUriMatcher()
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?,
    ): Cursor? {
        Logger2.d(TAG, "query uri: $uri")
        // An unmatched URI returns null instead of a cursor.
        return when (uriMatcher.match(uri)) {
            URL_CODE_PAIRED_DEVICE -> queryPairedDevice(selection, selectionArgs)
            else -> null
        }
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        if (callingPackage != context?.packageName) {
            Logger2.w(TAG, "$callingPackage don't have permission to invoke this function")
            return 0
        }

        val db = dbOpenHelper.writableDatabase
        val tableName = getTable(uri) ?: return 0
        // 更新内容
        try {
            // Returns the number of rows changed; an exception is logged and reported as 0, the
            // same result as when no rows match.
            val count = db?.update(tableName, values, selection, selectionArgs)
            Logger2.d(TAG, "update $tableName count : $count")
            return count ?: 0
        } catch (throwable: Throwable) {
            Logger2.error(TAG, "update $tableName error!", throwable)
        }
        return 0
    }
}
