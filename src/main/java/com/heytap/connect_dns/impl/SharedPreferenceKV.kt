/*
 * Stores settings in a private SharedPreferences file named TapConnectKv, with each key prefixed
 * by the package name and encrypted through McsCipher. put picks the storage type from the value
 * and get picks it from the default value, so both calls must use matching types. Strings are
 * stored encrypted and decrypted on read, while numbers and booleans are stored unchanged.
 */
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
     * Opened through applicationContext on first use only, so constructing this object does no
     * disk access.
     */
    private val preferenceLazy = lazy {
        context.applicationContext.getSharedPreferences("TapConnectKv", Context.MODE_PRIVATE)
    }

    private val preferences: SharedPreferences
        get() = preferenceLazy.value

    override fun put(key: String, value: Any?) {
        if (context == null) {
            return
        }
        // A null value is ignored, so put cannot clear an existing entry.
        if (value == null) {
            return
        }
        // key 以包名为前缀并加密后存储
        val encryptKey = McsCipher.encrypt(context.packageName + "_" + key, 1)
        val editor = this.preferences.edit()
        if (value is String) {
            editor.putString(encryptKey, McsCipher.encrypt(value, 1))
        } else if (value is Int) {
            editor.putInt(encryptKey, value)
        } else if (value is Boolean) {
            editor.putBoolean(encryptKey, value)
        } else if (value is Float) {
            editor.putFloat(encryptKey, value)
        } else if (value is Double) {
            // Doubles and Shorts are narrowed to Float and Int, so reading them back gives that
            // narrower type; for example, 0.1 as a Double comes back as the Float 0.1f.
            editor.putFloat(encryptKey, value.toFloat())
        } else if (value is Long) {
            editor.putLong(encryptKey, value)
        } else if (value is Short) {
            editor.putInt(encryptKey, value.toInt())
        } else {
            // Other types are saved as their toString text, which is not passed through McsCipher.
            editor.putString(encryptKey, value.toString())
        }

        // apply writes to disk asynchronously, but the in-memory map updates at once, so a get
        // right after put in the same process sees the new value.
        editor.apply()
    }

    /**
     * The runtime type of defaultValue picks the getter, so it must match the type used in put.
     * Any exception leaves the result as defaultValue.
     */
    override fun get(key: String, defaultValue: Any?): Any? {
        if (context == null) {
            return defaultValue
        }
        // Must produce the same string as put for the same package and key, because lookups match
        // on the encrypted key.
        val encryptKey = McsCipher.encrypt(context.packageName + "_" + key, 1)
        if (TextUtils.isEmpty(encryptKey)) {
            return defaultValue
        }
        val preferences = preferences
        var result = defaultValue
        try {
            if (defaultValue is String) {
                // When the key is missing, getString returns the plain defaultValue, which is then
                // passed to decryption as if it were stored data.
                val aesValue = preferences.getString(encryptKey, defaultValue)
                val decryptResult: ByteArray = McsCipher.decrypt(AESUtil.toByte(aesValue), 1)
                result = String(decryptResult, Charsets.UTF_8)

            } else if (defaultValue is Int) {
                result = preferences.getInt(encryptKey, defaultValue)
            } else if (defaultValue is Boolean) {
                result = preferences.getBoolean(encryptKey, defaultValue)
            } else if (defaultValue is Float) {
                result = preferences.getFloat(encryptKey, defaultValue)
            } else if (defaultValue is Double) {
                result = preferences.getFloat(encryptKey, defaultValue.toFloat())
            } else if (defaultValue is Long) {
                result = preferences.getLong(encryptKey, defaultValue)
            } else if (defaultValue is Short) {
                result = preferences.getInt(encryptKey, defaultValue.toInt())
            } else {
                // For other default types, the stored string is returned as is, matching the
                // toString path in put.
                result = preferences.getString(encryptKey, defaultValue.toString())
            }
        } catch (exception: Exception) {
        }
        return result
    }
}
