/*
 * Handles the sp_migrate remote method by reading one value from the SharedPreferences file named
 * by spName. syncProcess picks a Boolean or a String read according to the method argument, and
 * takes the key and the default from the bundle. It wraps the outcome with ResultFactory: code 0
 * carries the value read, and code 1 marks bad input or an unknown method. process only defers to
 * the interface's default.
 */
package app.core

import android.os.Bundle
import com.heytap.mydevices.common.BaseApplication

/**
 * @description 按方法名读取指定sp中的Boolean或String值
 */
class SpMigrateProcessor : RemoteProcessor {
    override fun getMethodName(): String = "sp_migrate"

    override fun process(method: String, spName: String, bundle: Bundle?, uid: Int): String? {
        return super.process(method, spName, bundle, uid)
    }

    override suspend fun syncProcess(
        method: String,
        spName: String,
        bundle: Bundle?,
        uid: Int
    ): Any? {
        Logger2.d(TAG, "sp name:$method")

        val context = BaseApplication.context

        // The method argument selects the value type; the file itself comes from spName.
        return when (method) {
            "getMigrateBoolean" -> {
                val spKey = bundle?.getString("spKey")
                // Bundle.getBoolean returns false when the key is absent, so this is null only
                // when the bundle itself is null.
                val spDefaultValue = bundle?.getBoolean("spDefaultValue")
                // A null, empty or blank key gives code 1 without touching the preferences.
                if (spKey.isNullOrBlank() || spDefaultValue == null) {
                    ResultFactory.build(1, result = null)
                } else {
                    val result = SharedPreferenceManager.getBoolean(context, spName, spKey, spDefaultValue)
                    ResultFactory.build(0, result = result)
                }
            }

            "getMigrateString" -> {
                val spKey = bundle?.getString("spKey")
                // getString returns null when the key is absent, so a missing default gives code
                // 1.
                val spValue = bundle?.getString("spDefaultValue")
                if (spKey.isNullOrBlank() || spValue == null) {
                    ResultFactory.build(1, result = null)
                } else {
                    // This read suspends, unlike the Boolean read above.
                    val result = SharedPreferenceManager.getStringSuspend(context, spName, spKey, spValue)
                    ResultFactory.build(0, result = result)
                }
            }
            else -> {
                Logger2.e(TAG, "don't define this sp key")
                // Unknown methods get code 1 without passing a result argument.
                ResultFactory.build(1)
            }
        }
    }

    companion object {
        private const val TAG = "UISpMigrateProcessor"
    }
}
