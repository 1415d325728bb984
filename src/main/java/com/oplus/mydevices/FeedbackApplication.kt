package com.oplus.mydevices

import app.core.Logger2
import com.customer.feedback.sdk.FeedbackHelper
import com.heytap.mydevices.common.BaseApplication

/**
 * Start of the :feedback process, which loads no Koin modules of its own: DeviceApplication calls
 * [setup] there instead of the core and card setup, to make the feedback SDK ready for
 * MyDeviceFeedbackActivity.
 */
object FeedbackApplication {

    @JvmStatic
    fun setup() {
        Logger2.logger.infoWithTag("FeedbackApplication", "setup")
        FeedbackHelper.getInstance(BaseApplication.context)
    }
}
