/*
 * Checks two values that APPFeatureUtils reads from system properties under Robolectric, each set
 * with ShadowSystemProperties before it is read. The home grid test relies on the first reading
 * being kept for the rest of the process. The audio switch test starts a Koin context holding the
 * application as Context and stops it in finally.
 */
package com.heytap.mydevices.common.utils

import android.app.Application
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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
        // The property now says "3", yet the result must still be 5 to 6; this line fails if the
        // value is read again instead of kept.
        assertEquals(5 to 6, APPFeatureUtils.getHomeRowCount())
    }

    /** The audio switch (paired devices, push, audio linkage) needs OS version 27 or later. */
    @Test
    fun audioSwitchNeedsOsVersion27() {
        // Koin is started before the availability check is read and stopped in finally, so a
        // failed assertion does not leave the context running into the next test.
        startKoin { modules(module { single<Context> { RuntimeEnvironment.getApplication() } }) }
        try {
            ShadowSystemProperties.override("mydevices.os_version", "26")
            assertFalse(APPFeatureUtils.isAudioSwitchAvailable)
            ShadowSystemProperties.override("mydevices.os_version", "27")
            assertTrue(APPFeatureUtils.isAudioSwitchAvailable)
        } finally {
            stopKoin()
        }
    }
}
