/*
 * Stores and reads key-value settings in another process by calling a content provider with a
 * method name, the store name as the argument, and a Bundle carrying the key plus a value or
 * default. Each public method builds that Bundle, sends it through callProvider, reads the
 * "ipcResponse" JSON string from the reply and parses it with Gson into a BaseResponse. Writes and
 * removals only log a warning when the code is not 0. Reads return the parsed data only on code 0
 * and otherwise give back the caller's default, so no provider failure reaches callers as an
 * exception.
 */
package app.core

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.oplus.mydevices.domain.entities.response.BaseResponse

class CardProcessSpImpl(private val context: Context) : CardSettingsStore {

    companion object {
        private const val TAG = "CardProcessSpImpl"

        /**
         * Every call goes to this one authority, with the store name passed as the provider's arg.
         */
        private val PROVIDER_URI: Uri = Uri.parse("content://com.oplus.mydevices.core.CoreSpProvider")
    }

    override fun putBoolean(spName: String, key: String, value: Boolean) {
        val extra = Bundle()
        extra.putString("spKey", key)
        extra.putBoolean("spValue", value)

        // Gets null when the reply carries no "ipcResponse" entry, for instance when the provider
        // call fails; parsing is then skipped and the null code leads to the warning below.
        val ipcResponse = callProvider("putBoolean", spName, extra).getString("ipcResponse")
        // Blank strings are skipped before parsing, and malformed JSON is caught and logged, so
        // both cases yield a null response instead of throwing.
        val baseResponse = ipcResponse?.takeIf { it.isNotBlank() }?.let {
            try {
                GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson<BaseResponse<Boolean>>(it, object : TypeToken<BaseResponse<Boolean>>() {}.type)
            } catch (e: Exception) {
                Logger2.logger.errorThrowable(e)
                null
            }
        }
        // A null response also takes this branch, because a null code is not equal to 0, so a
        // missing or unparsable reply is reported like a rejected write.
        if (baseResponse?.code != 0) {
            Logger2.logger.warnTagged(TAG, "putBoolean failed")
        }
    }

    /**
     * Unlike the other getters, this one also treats a successful but blank value as absent, for
     * example code 0 with data "" returns defaultValue.
     */
    override fun getString(spName: String, key: String, defaultValue: String): String {
        val extra = Bundle()
        extra.putString("spKey", key)
        extra.putString("spDefaultValue", defaultValue)

        val ipcResponse = callProvider("getString", spName, extra).getString("ipcResponse")
        val baseResponse = ipcResponse?.takeIf { it.isNotBlank() }?.let {
            try {
                GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson<BaseResponse<String?>>(it, object : TypeToken<BaseResponse<String>>() {}.type)
            } catch (e: Exception) {
                Logger2.logger.errorThrowable(e)
                null
            }
        }
        val code = baseResponse?.code
        val data = baseResponse?.data
        if (code == 0 && !data.isNullOrBlank()) {
            return data
        }
        return defaultValue
    }

    /**
     * Sends the value under "spValue" as a long; the outcome is checked only for a code of 0, and
     * the returned data is not used.
     */
    override fun putLong(spName: String, key: String, value: Long) {
        val extra = Bundle()
        extra.putString("spKey", key)
        extra.putLong("spValue", value)

        val ipcResponse = callProvider("putLong", spName, extra).getString("ipcResponse")
        val baseResponse = ipcResponse?.takeIf { it.isNotBlank() }?.let {
            try {
                GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson<BaseResponse<Long>>(it, object : TypeToken<BaseResponse<Long>>() {}.type)
            } catch (e: Exception) {
                Logger2.logger.errorThrowable(e)
                null
            }
        }
        if (baseResponse?.code != 0) {
            Logger2.logger.warnTagged(TAG, "putLong failed")
        }
    }

    override fun putString(spName: String, key: String, value: String) {
        val extra = Bundle()
        extra.putString("spKey", key)
        extra.putString("spValue", value)

        val ipcResponse = callProvider("putString", spName, extra).getString("ipcResponse")
        val baseResponse = ipcResponse?.takeIf { it.isNotBlank() }?.let {
            try {
                GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson<BaseResponse<String>>(it, object : TypeToken<BaseResponse<String>>() {}.type)
            } catch (e: Exception) {
                Logger2.logger.errorThrowable(e)
                null
            }
        }
        if (baseResponse?.code != 0) {
            Logger2.logger.warnTagged(TAG, "putString failed")
        }
    }

    /**
     * Sends only the key, with no value or default, and parses the reply as a Boolean response
     * whose data is ignored.
     */
    override fun remove(spName: String, key: String) {
        val extra = Bundle()
        extra.putString("spKey", key)

        val ipcResponse = callProvider("remove", spName, extra).getString("ipcResponse")
        val baseResponse = ipcResponse?.takeIf { it.isNotBlank() }?.let {
            try {
                GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson<BaseResponse<Boolean>>(it, object : TypeToken<BaseResponse<Boolean>>() {}.type)
            } catch (e: Exception) {
                Logger2.logger.errorThrowable(e)
                null
            }
        }
        if (baseResponse?.code != 0) {
            Logger2.logger.warnTagged(TAG, "remove failed")
        }
    }

    /**
     * The default is sent to the provider as well, but this method still falls back to def itself
     * whenever the code is not 0 or data is null.
     */
    override fun getLong(spName: String, key: String, def: Long): Long {
        val extra = Bundle()
        extra.putString("spKey", key)
        extra.putLong("spDefaultValue", def)

        val ipcResponse = callProvider("getLong", spName, extra).getString("ipcResponse")
        val baseResponse = ipcResponse?.takeIf { it.isNotBlank() }?.let {
            try {
                GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson<BaseResponse<Long>>(it, object : TypeToken<BaseResponse<Long>>() {}.type)
            } catch (e: Exception) {
                Logger2.logger.errorThrowable(e)
                null
            }
        }
        val code = baseResponse?.code
        val data = baseResponse?.data
        // A zero stored value is returned as-is, since only a null data falls back to def.
        if (code == 0 && data != null) {
            return data
        }
        return def
    }

    override fun getBoolean(spName: String, key: String, def: Boolean): Boolean {
        val extra = Bundle()
        extra.putString("spKey", key)
        // The default is passed in the Bundle under "spDefaultValue", as in the other getters.
        extra.putBoolean("spDefaultValue", def)

        val ipcResponse = callProvider("getBoolean", spName, extra).getString("ipcResponse")
        val baseResponse = ipcResponse?.takeIf { it.isNotBlank() }?.let {
            try {
                GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson<BaseResponse<Boolean>>(it, object : TypeToken<BaseResponse<Boolean>>() {}.type)
            } catch (e: Exception) {
                Logger2.logger.errorThrowable(e)
                null
            }
        }
        val code = baseResponse?.code
        val data = baseResponse?.data
        // A stored false is kept and returned, because only a missing data value falls back to
        // def.
        if (code == 0 && data != null) {
            return data
        }
        return def
    }

    // Falls back to an error bundle with code 7 when the provider returns nothing or fails.
    private fun callProvider(method: String, arg: String, extras: Bundle): Bundle {
        return try {
            // ContentResolver.call can return null, for example when no provider answers the
            // method.
            context.contentResolver.call(PROVIDER_URI, method, arg, extras)
                ?: ResultFactory.create(7, data = null)
        } catch (e: Exception) {
            Logger2.logger.errorWithTag(TAG, "error:${e.message}", e)
            ResultFactory.create(7, data = null)
        }
    }
}
