/*
 * Serves one SQLite table, devices, through a ContentProvider for the devices path under
 * AUTHORITY. Each operation maps the URI to a table name with the UriMatcher that onCreate fills.
 * Any other URI gets null or zero, so callers cannot tell an unmatched URI from an empty result or
 * a failed write. The database helper is fetched from Koin on first use. Exceptions from database
 * calls are logged and turned into null or zero rather than passed to the caller.
 */
package com.heytap.mydevices.core.persist

import org.koin.android.ext.android.getKoin
import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import app.core.Logger2
import app.core.MyDeviceDatabaseHelper
import app.core.CursorExtKt
import kotlin.LazyThreadSafetyMode

class DevicesProvider : ContentProvider() {
    companion object {
        private const val TAG = "DevicesProvider"
        const val AUTHORITY = "com.oplus.mydevices.core.DevicesProvider"
        const val URL_CODE_DEVICE = 100

    }

    /**
     * SYNCHRONIZED ensures that concurrent calls on different binder threads create the helper
     * only once.
     */
    private val mDbOpenHelper: MyDeviceDatabaseHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<MyDeviceDatabaseHelper>(MyDeviceDatabaseHelper::class, null, null)
    }

    /**
     * Returns devices only for URIs that match the pattern added in initUriMatcher. Before
     * onCreate runs, or for any other path, it returns null, and callers then bail out early.
     */
    private fun getTable(uri: Uri): String? {
        Logger2.debugWithTag(TAG, "qgetTable")
        return when (mUriMatcher.match(uri)) {
            URL_CODE_DEVICE -> "devices"
            else -> null
        }
    }

    private fun initUriMatcher() {
        Logger2.debugWithTag(TAG, "initUriMatcher")
        mUriMatcher.addURI(AUTHORITY, "devices", URL_CODE_DEVICE)
    }

    private fun isDevicesTable(devicesUri: Uri): Boolean {
        Logger2.debugWithTag(TAG, "isDevicesTable")
        return getTable(devicesUri) == "devices"
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String?>?): Int {
        val db = mDbOpenHelper.writableDatabase
        var countDeleteItems = 0
        val table = getTable(uri) ?: return countDeleteItems
        try {

            val deleted = db?.delete(table, selection, selectionArgs)
            Logger2.debugWithTag(TAG, "delete $table count : $deleted")
            countDeleteItems = deleted ?: 0
        } catch (e: Throwable) {
            Logger2.errorWithTag(TAG, "delete $table error:", e)
        }

        return countDeleteItems
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    /**
     * A row that breaks a constraint replaces the old row instead of failing. The new row id is
     * only logged. The request URI itself is returned as the success signal, and null comes back
     * for an unknown URI or an exception.
     */
    override fun insert(uri: Uri, initialValues: ContentValues?): Uri? {
        val db = mDbOpenHelper.writableDatabase
        val table = getTable(uri) ?: return null
        var newItemRowId: Long? = null
        try {
            newItemRowId =
                db?.insertWithOnConflict(table, null, initialValues, SQLiteDatabase.CONFLICT_REPLACE)
            Logger2.debugWithTag(TAG, "insert $table: $newItemRowId")
        } catch (e: Throwable) {
            Logger2.errorWithTag(TAG, "insert $table error:", e)
            return null
        }
        return uri
    }

    override fun onCreate(): Boolean {
        Logger2.debugWithTag(TAG, "onCreate.")

        initUriMatcher()
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String?>?,
        selection: String?,
        selectionArgs: Array<String?>?,
        sortOrder: String?
    ): Cursor? {
        val db = mDbOpenHelper.readableDatabase
        val table = getTable(uri) ?: return null
        Logger2.debugWithTag(TAG, "query table: $table")
        var c: Cursor?
        try {
            // Rows from the devices table are handed back wrapped by CursorExtKt.toDeviceCursor
            // instead of as the raw database cursor.
            c = db?.query(table, projection, selection, selectionArgs, null, null, sortOrder, null)
            if (isDevicesTable(uri)) {
                if (c != null) {
                    c = CursorExtKt.toDeviceCursor(c)
                }
            }
        } catch (e: Throwable) {
            Logger2.errorWithTag(TAG, "query fatal error!", e)
            return null
        }

        return c
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String?>?
    ): Int {
        var result = 0
        val db = mDbOpenHelper.writableDatabase
        val table = getTable(uri) ?: return result
        try {

            val updated = db?.update(table, values, selection, selectionArgs)

            Logger2.debugWithTag(TAG, "update $table count : $updated")
            result = updated ?: 0
        } catch (e: Throwable) {
            Logger2.errorWithTag(TAG, "update $table error:", e)
            return 0
        }
        return result
    }

    /**
     * Created at construction with no patterns. Every lookup falls to NO_MATCH until onCreate
     * registers the devices path.
     */
    private val mUriMatcher = UriMatcher(UriMatcher.NO_MATCH)

}
