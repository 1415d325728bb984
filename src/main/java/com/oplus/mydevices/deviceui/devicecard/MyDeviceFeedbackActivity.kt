/*
 * A feedback activity that first sets an orientation type on the feedback helper on tablets,
 * before the base onCreate runs. It then checks the calling package against allowedPackages and
 * finishes when the check fails. Lifecycle steps are logged, and onDestroy ends the whole process
 * with exit code 0.
 */
package com.oplus.mydevices.deviceui.devicecard

import android.os.Bundle
import app.core.AppUtils
import app.core.Logger2
import com.customer.feedback.sdk.FeedbackHelper
import com.customer.feedback.sdk.activity.FeedbackActivity
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.DevicePropUtils
import kotlin.system.exitProcess

class MyDeviceFeedbackActivity: FeedbackActivity() {
    companion object {
        /**
         * Package names passed to AppUtils.checkActivityCalledAllowed in onCreate.
         */
        private val allowedPackages = listOf(
            "com.heytap.mydevices",
            "com.oplus.linker",
            "com.oplus.padconnect"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (DevicePropUtils.isTabletDevice()) {
            FeedbackHelper.getInstance(BaseApplication.context)
                ?.setCommonOrientationType(13)
        }
        Logger2.logger.infoWithTag("MyDeviceFeedbackActivity", "onCreate, $this")
        super.onCreate(savedInstanceState)
        val isSafe = AppUtils.checkActivityCalledAllowed(this, allowedPackages)
        Logger2.logger.infoWithTag("MyDeviceFeedbackActivity", "onCreate, isSafe:$isSafe")
        if (!isSafe) {
            // The check comes after super.onCreate, so the base activity's setup has already run
            // before a rejected caller is turned away.
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        Logger2.logger.infoWithTag("MyDeviceFeedbackActivity", "onPause")
    }

    override fun onResume() {
        super.onResume()
        Logger2.logger.infoWithTag("MyDeviceFeedbackActivity", "onResume")
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.logger.infoWithTag("MyDeviceFeedbackActivity", "onDestroy, exit")
        // Runs after super.onDestroy, so the base teardown completes before the process and
        // everything running in it ends.
        exitProcess(0)
    }
}
