package com.heytap.connect_dns.impl

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import app.core.KeyValueStore
import com.heytap.connect.cipher.AESUtil
import com.heytap.connect.cipher.McsCipher

class SharedPreferenceKV(
    private val context: Context,
) : KeyValueStore {

    /**
     * Opened lazily from the application context, so the file is created only when first read or
     * written.
     */
    private val preferenceLazy = lazy {
        context.applicationContext.getSharedPreferences("TapConnectKv", Context.MODE_PRIVATE)
    }

    private val preferences: SharedPreferences
        get() = preferenceLazy.value

    override fun put(key: String, o: Any?) {
        if (context == null) {
            return
        }
        // A null value is ignored, so put cannot clear an existing entry.
        if (o == null) {
            return
        }
        // key 以包名为前缀并加密后存储
        val encryptKey = McsCipher.encrypt(context.packageName + "_" + key, 1)
        val editor = this.preferences.edit()
        // Only String values are encrypted. Other types are stored as plain preference values
        // under the encrypted key.
        if (o is String) {
            editor.putString(encryptKey, McsCipher.encrypt(o, 1))
        } else if (o is Int) {
            editor.putInt(encryptKey, o)
        } else if (o is Boolean) {
            editor.putBoolean(encryptKey, o)
        } else if (o is Float) {
            editor.putFloat(encryptKey, o)
        } else if (o is Double) {
            // A Double is narrowed to Float and read back the same way, so only float precision
            // survives.
            editor.putFloat(encryptKey, o.toFloat())
        } else if (o is Long) {
            editor.putLong(encryptKey, o)
        } else if (o is Short) {
            // A Short is stored as an Int, and get hands back an Int, not a Short.
            editor.putInt(encryptKey, o.toInt())
        } else {
            editor.putString(encryptKey, o.toString())
        }

        editor.apply()
    }

    /**
     * The runtime type of the default o picks the getter, so it must match the type used in put.
     * Any exception leaves the result as o.
     */
    override fun get(key: String, o: Any?): Any? {
        if (context == null) {
            return o
        }
        // This must match the key built in put, or stored entries are not found.
        val encryptKey = McsCipher.encrypt(context.packageName + "_" + key, 1)
        if (TextUtils.isEmpty(encryptKey)) {
            return o
        }
        val preferences = preferences
        var result = o
        try {
            if (o is String) {
                val aesValue = preferences.getString(encryptKey, o)
                val decryptResult: ByteArray = McsCipher.decrypt(AESUtil.toByte(aesValue), 1)
                result = String(decryptResult, Charsets.UTF_8)

            } else if (o is Int) {
                result = preferences.getInt(encryptKey, (o as Int))
            } else if (o is Boolean) {
                result = preferences.getBoolean(encryptKey, (o as Boolean))
            } else if (o is Float) {
                result = preferences.getFloat(encryptKey, (o as Float))
            } else if (o is Double) {
                result = preferences.getFloat(encryptKey, (o as Double).toFloat())
            } else if (o is Long) {
                result = preferences.getLong(encryptKey, (o as Long))
            } else if (o is Short) {
                result = preferences.getInt(encryptKey, (o as Short).toInt())
            } else {
                result = preferences.getString(encryptKey, o.toString())
            }
        } catch (exception: Exception) {
        }
        return result
    }
}
