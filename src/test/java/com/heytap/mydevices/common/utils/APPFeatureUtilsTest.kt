package com.heytap.mydevices.common.utils

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class APPFeatureUtilsTest {

    /** The home grid comes from the system property once per process, its two parts trimmed. */
    @Test
    fun homeRowCountIsReadFromTheSystemProperty() {
        ShadowSystemProperties.override("ro.oplus.mydevice.homerowcount", " 5 , 6 ")
        assertEquals(5 to 6, APPFeatureUtils.getHomeRowCount())
        ShadowSystemProperties.override("ro.oplus.mydevice.homerowcount", "3")
        assertEquals(5 to 6, APPFeatureUtils.getHomeRowCount())
    }
}
