/*
 * Serves a cross-process key-value store through ContentProvider.call. A caller passes the
 * operation as the method, the preferences file name as arg, and "spKey", "spValue" or
 * "spDefaultValue" in the extras Bundle. call checks these inputs and routes each request to one
 * handler per type and direction. Each handler reads or writes through SharedPreferenceManager and
 * wraps a numeric result code with ResultFactory. Migrate writes store the value and then set a
 * per-key migrate flag, and migrate reads return the value only when that flag is set, or result
 * 10000 otherwise.
 */
package com.heytap.mydevices.core.ipc.sp

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import app.core.SharedPreferenceManager
import app.core.Logger2
import app.core.ResultFactory

/**
 * Method names matched in call. A caller must send exactly these strings, because any other name
 * falls through to result 1.
 */
const val PARAM_METHOD_PUT_INT = "putInt"
const val PARAM_METHOD_GET_INT = "getInt"
const val PARAM_METHOD_PUT_LONG = "putLong"
const val PARAM_METHOD_GET_LONG = "getLong"
const val PARAM_METHOD_PUT_BOOL = "putBoolean"
const val PARAM_METHOD_GET_BOOL = "getBoolean"
const val PARAM_METHOD_PUT_STRING = "putString"
const val PARAM_METHOD_GET_STRING = "getString"

/**
 * Migrate variants: puts mark the key as migrated after writing it, and gets return 10000 until
 * that mark exists. For example, getMigrateBoolean on key "k" before any putMigrateBoolean returns
 * 10000; after it, the call returns result 0 with the stored value.
 */
const val PARAM_METHOD_PUT_MIGRATE_BOOL = "putMigrateBoolean"
const val PARAM_METHOD_GET_MIGRATE_BOOL = "getMigrateBoolean"
const val PARAM_METHOD_PUT_MIGRATE_STRING = "putMigrateString"
const val PARAM_METHOD_GET_MIGRATE_STRING = "getMigrateString"

class CoreSpProvider : ContentProvider() {
    companion object {
        private const val TAG = "CoreSpProvider"
    }

    /**
     * Returning true reports the provider as loaded. Nothing is set up here, because each request
     * fetches the application context itself.
     */
    override fun onCreate(): Boolean {
        Logger2.infoWithTag(TAG,"CoreSpProvider create")
        return true
    }

    /**
     * Entry point for every request. spKey is read before validation only for the debug log, so it
     * can be null there. A null arg (the preferences file name), null extras or a missing context
     * returns result 1 before any method is matched.
     */
    @SuppressLint("ContentProviderCall")
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val spKey = extras?.getString("spKey")
        Logger2.debugWithTag(TAG, "method: $method, spKey:$spKey")
        var context = context?.applicationContext
        if (null == arg || null == extras || null == context) {
            return ResultFactory.create(result = 1, data = null)
        }
        // Each branch passes the same context, file name and extras to a handler. The put-migrate
        // branches reuse the plain put handlers with migrated set to true. The get-migrate
        // branches use their own handlers, which check the flag first.
        return when (method) {
            PARAM_METHOD_PUT_STRING -> {
                handlePutString(context, arg, extras)
            }
            PARAM_METHOD_GET_STRING -> {
                handleGetString(context, arg, extras)
            }
            PARAM_METHOD_PUT_INT -> {
                handlePutInt(context, arg, extras)
            }
            PARAM_METHOD_GET_INT -> {
                handleGetInt(context, arg, extras)
            }
            PARAM_METHOD_PUT_BOOL -> {
                handlePutBoolean(context, arg, extras)
            }
            PARAM_METHOD_GET_BOOL -> {
                handleGetBoolean(context, arg, extras)
            }
            PARAM_METHOD_PUT_LONG -> {
                handlePutLong(context, arg, extras)
            }
            PARAM_METHOD_GET_LONG -> {
                handleGetLong(context, arg, extras)
            }
            PARAM_METHOD_PUT_MIGRATE_STRING -> {
                handlePutString(context, arg, extras, true)
            }
            PARAM_METHOD_PUT_MIGRATE_BOOL -> {
                handlePutBoolean(context, arg, extras, true)
            }
            PARAM_METHOD_GET_MIGRATE_STRING -> {
                handleGetMigrateString(context, arg, extras)
            }
            PARAM_METHOD_GET_MIGRATE_BOOL -> {
                handleGetMigrateBoolean(context, arg, extras)
            }
            else -> {
                ResultFactory.create(result = 1, data = null)
            }
        }
    }

    /**
     * Writes a String and, only when migrated is true, then marks the key as migrated. A blank key
     * such as "  " or a missing "spValue" returns 1 and writes nothing, but an empty string value
     * is accepted.
     */
    private fun handlePutString(
        context: Context,
        spName: String,
        bundle: Bundle,
        migrated: Boolean = false
    ): Bundle {
        val spKey = bundle.getString("spKey")
        val spValue = bundle.getString("spValue")
        return if (null == spKey || spKey.isBlank() || null == spValue) {
            ResultFactory.create(result = 1, data = null)
        } else {
            SharedPreferenceManager.putString(context, spName, spKey, spValue)
            if (migrated) {
                SharedPreferenceManager.putMigrateBoolean(context, spName, spKey, true)
            }
            ResultFactory.create(0)
        }
    }

    /**
     * Both "spKey" and "spDefaultValue" are required. Without a default the request fails with
     * result 1 rather than returning null. Result 0 carries the stored string, or the default when
     * the key is absent.
     */
    private fun handleGetString(context: Context, spName: String, bundle: Bundle): Bundle {
        val spKey = bundle.getString("spKey")
        val spDefaultValue = bundle.getString("spDefaultValue")
        return if (null == spKey || spKey.isBlank() || null == spDefaultValue) {
            ResultFactory.create(result = 1, data = null)
        } else {
            val result = SharedPreferenceManager.getStringSuspend(context, spName, spKey, spDefaultValue)
            ResultFactory.create(result = 0, data = result)
        }
    }

    /**
     * "spValue" comes from Bundle.getInt, which yields 0 when the extra is absent. A missing value
     * therefore stores 0 instead of failing, because only the key is validated.
     */
    private fun handlePutInt(
        context: Context,
        spName: String,
        bundle: Bundle,
        migrated: Boolean = false
    ): Bundle {
        val spKey = bundle.getString("spKey")
        val sValue = bundle.getInt("spValue")
        return if (null == spKey || spKey.isBlank()) {
            ResultFactory.create(result = 1, data = null)
        } else {
            SharedPreferenceManager.putInt(context, spName, spKey, sValue)
            if (migrated) {
                SharedPreferenceManager.putMigrateBoolean(context, spName, spKey, true)
            }
            ResultFactory.create(0)
        }
    }

    /**
     * A missing "spDefaultValue" also becomes 0, so an absent extra and an absent stored key both
     * read back as 0 with result 0.
     */
    private fun handleGetInt(context: Context, spName: String, bundle: Bundle): Bundle {
        val spKey = bundle.getString("spKey")
        val spDefaultValue = bundle.getInt("spDefaultValue")
        return if (null == spKey || spKey.isBlank()) {
            ResultFactory.create(result = 1, data = null)
        } else {
            val result = SharedPreferenceManager.getInt(context, spName, spKey, spDefaultValue)
            ResultFactory.create(result = 0, data = result)
        }
    }

    /**
     * Same pattern as the Int put. A missing "spValue" is read as 0L and stored.
     */
    private fun handlePutLong(
        context: Context,
        spName: String,
        bundle: Bundle,
        migrated: Boolean = false
    ): Bundle {
        val spKey = bundle.getString("spKey")
        val spValue = bundle.getLong("spValue")
        return if (null == spKey || spKey.isBlank()) {
            ResultFactory.create(result = 1, data = null)
        } else {
            SharedPreferenceManager.putLong(context, spName, spKey, spValue)
            if (migrated) {
                SharedPreferenceManager.putMigrateBoolean(context, spName, spKey, true)
            }
            ResultFactory.create(0)
        }
    }

    /**
     * The default comes from Bundle.getLong, so it is 0L when the caller sent none.
     */
    private fun handleGetLong(context: Context, spName: String, bundle: Bundle): Bundle {
        val spKey = bundle.getString("spKey")
        val spDefaultValue = bundle.getLong("spDefaultValue")
        return if (null == spKey || spKey.isBlank()) {
            ResultFactory.create(result = 1, data = null)
        } else {
            val result = SharedPreferenceManager.getLong(context, spName, spKey, spDefaultValue)
            ResultFactory.create(result = 0, data = result)
        }
    }

    /**
     * Also serves putMigrateBoolean with migrated set to true. A missing "spValue" is read as
     * false and stored, so only a blank or absent key fails.
     */
    private fun handlePutBoolean(
        context: Context,
        spName: String,
        bundle: Bundle,
        migrated: Boolean = false
    ): Bundle {
        val spKey = bundle.getString("spKey")
        val spValue = bundle.getBoolean("spValue")
        return if (null == spKey || spKey.isBlank()) {
            ResultFactory.create(result = 1, data = null)
        } else {
            SharedPreferenceManager.putBoolean(context, spName, spKey, spValue)
            if (migrated) {
                SharedPreferenceManager.putMigrateBoolean(context, spName, spKey, true)
            }
            ResultFactory.create(0)
        }
    }

    /**
     * The default is false when the caller sent none. The result is wrapped with code 0 just like
     * the stored value.
     */
    private fun handleGetBoolean(context: Context, spName: String, bundle: Bundle): Bundle {
        val spKey = bundle.getString("spKey")
        val spDefaultValue = bundle.getBoolean("spDefaultValue")
        return if (null == spKey || spKey.isBlank()) {
            ResultFactory.create(result = 1, data = null)
        } else {
            val result = SharedPreferenceManager.getBoolean(context, spName, spKey, spDefaultValue)
            ResultFactory.create(result = 0, data = result)
        }
    }

    /**
     * Unlike the other handlers, this one logs the missing parameters before returning 1. The
     * migrate flag is read with default false, so a key never written through a migrate put
     * returns 10000 even if a plain putString stored a value for it. Example: putString "k"="a"
     * followed by getMigrateString "k" gives 10000; after putMigrateString "k"="b" it gives 0 with
     * "b".
     */
    private fun handleGetMigrateString(context: Context, spName: String, bundle: Bundle): Bundle {
        val spKey = bundle.getString("spKey")
        val spDefaultValue = bundle.getString("spDefaultValue")
        if (null == spKey || spKey.isBlank() || null == spDefaultValue) {
            Logger2.errorWithTag(TAG, "lack param")
            return ResultFactory.create(result = 1, data = null)
        }
        var migrated = SharedPreferenceManager.getMigrateBoolean(context, spName, spKey, false)
        return if (migrated) {
            val result = SharedPreferenceManager.getStringSuspend(context, spName, spKey, spDefaultValue)
            ResultFactory.create(result = 0, data = result)
        } else {
            ResultFactory.create(result = 10000)
        }
    }

    /**
     * Same gate as the String version, applied to Booleans. When the flag is set, the stored
     * Boolean or the caller's default is returned with code 0; when it is unset, 10000 is returned
     * and no value is read.
     */
    private fun handleGetMigrateBoolean(context: Context, spName: String, bundle: Bundle): Bundle {
        val spKey = bundle.getString("spKey")
        val spDefaultValue = bundle.getBoolean("spDefaultValue")
        return if (null == spKey || spKey.isBlank()) {
            ResultFactory.create(result = 1, data = null)
        } else {
            val migrated = SharedPreferenceManager.getMigrateBoolean(context, spName, spKey, false)
            if (migrated) {
                val result =
                    SharedPreferenceManager.getBoolean(context, spName, spKey, spDefaultValue)
                ResultFactory.create(result = 0, data = result)
            } else {
                ResultFactory.create(result = 10000)
            }
        }
    }

    /**
     * Row access is not offered. query returns no cursor, and getType and insert also return null.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    /**
     * delete and update return -1 instead of a row count.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return -1
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return -1
    }
}
