/*
 * Starts each activity intent the smart engine SDK hands over, preferring the activity context
 * held weakly by the checker and falling back to the application context once that activity is
 * gone.
 */
package com.oplus.mydevices.smartengine

import android.content.Context
import android.content.Intent
import android.view.View
import com.heytap.mydevices.common.BaseApplication
import com.oplus.smartsdk.InterceptStartActivityCallback
import app.core.ComponentUtils
import app.core.Logger2

internal class StartActivityInterceptor(private val checker: SmartEngineChecker) : InterceptStartActivityCallback {
    override fun onCall(view: View?, intentList: MutableList<Intent>, cardName: String) {
        for (intent in intentList) {
            Logger2.debugWithTag(
                "SmartEngineChecker", "interceptStartActivity: cardName=" + cardName
            )
            val context: Context? = checker.weakReferenceContext.get()
            if (context != null) {
                Logger2.debugWithTag(
                    "SmartEngineChecker", "interceptStartActivity, start by activity context"
                )
                // NEW_TASK is cleared only for an activity context, so the activity opens in the
                // caller's task. The application-context path keeps the flag, which Android needs
                // to start an activity from a non-activity context.
                intent.removeFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ComponentUtils.startActivitySafe(context, intent)
            } else {
                Logger2.warnWithTag(
                    "SmartEngineChecker", "interceptStartActivity, start by application context"
                )
                ComponentUtils.startActivitySafe(BaseApplication.context, intent)
            }
        }
    }
}
