/*
 * Shows short toasts from any thread by launching each one in a new coroutine scope on the main
 * dispatcher, using the application context.
 */
package com.heytap.mydevices.common.utils

import android.widget.Toast
import app.core.Logger2
import com.heytap.mydevices.common.BaseApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class ToastUtils {

    companion object {
        @JvmStatic
        fun showShortToast(msg: String) {
            // Switching to Main lets callers on background threads show a toast.
            CoroutineScope(Dispatchers.Main).launch {
                Logger2.logger.debug(tag = TAG, message = "show short toast")
                Toast.makeText(BaseApplication.context, msg, Toast.LENGTH_SHORT).show()
            }
        }

        @JvmStatic
        fun showDebugShortToast(msg: String) {
            CoroutineScope(Dispatchers.Main).launch {
                Toast.makeText(BaseApplication.context, msg, Toast.LENGTH_SHORT).show()
            }
        }

        private const val TAG = "ToastUtils"
    }
}
