/*
 * Tests that DeviceMainPageEvent.uploadMyDeviceEmpty sends its event at most once a day.
 * Robolectric's ShadowLog captures the track SDK's lines under the "OplusTrack" tag, and a date
 * kept in the "device_main_page" preferences decides whether a call gets through.
 */
package com.heytap.mydevices.statistics

import android.app.Application
import android.content.Context
import app.core.SharedPreferenceManager
import com.heytap.mydevices.statistics.case_.DeviceMainPageEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceMainPageEventTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The single line one empty-page event produces: fixed ids and an empty logMap.
     */
    private val emptyEvent =
        "appId=30398 logTag=3039803 eventId=303980302 headerFlag=0 sendFlag=0 logMap={}"

    /**
     * Waits up to 5 s for at least count lines, then 100 ms more, so a late extra line still shows
     * up and fails the equality check.
     */
    private fun trackedEvents(count: Int): List<String> {
        val deadline = System.currentTimeMillis() + 5000
        while (ShadowLog.getLogsForTag("OplusTrack").size < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        Thread.sleep(100)
        return ShadowLog.getLogsForTag("OplusTrack").map { it.msg }
    }

    @Before
    fun setUp() {
        // The event object reads BaseApplication's context, which comes from Koin.
        startKoin { modules(module { single<Context> { context } }) }
        // Cleared before init, so only this test's lines are read.
        ShadowLog.clear()
        Statistics.init(context)
    }

    @After
    fun tearDown() {
        stopKoin()
        // Resets the static context, so the next test starts with Statistics not initialised.
        Statistics.applicationContext = null
    }

    @Test
    fun emptyPageIsReportedOnceADay() {
        DeviceMainPageEvent.uploadMyDeviceEmpty(context)
        // The second call on the same day sends nothing, so one line is expected.
        DeviceMainPageEvent.uploadMyDeviceEmpty(context)
        assertEquals(listOf(emptyEvent), trackedEvents(1))

        // A stored date before today lets the next call through again.
        SharedPreferenceManager.putString(context, "device_main_page", "key_upload_empty_time", "20000101")
        DeviceMainPageEvent.uploadMyDeviceEmpty(context)
        assertEquals(listOf(emptyEvent, emptyEvent), trackedEvents(2))
    }
}
