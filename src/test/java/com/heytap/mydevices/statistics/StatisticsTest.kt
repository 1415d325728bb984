/*
 * Tests what the Statistics facade and the event helpers send to the track SDK, read back from the
 * "OplusTrack" lines ShadowLog captures. The tests check each event's logTag, eventId and logMap,
 * that nothing is sent before init, and that createApi and create return null for a non-interface.
 * tearDown clears the static context so each test starts uninitialised.
 */
package com.heytap.mydevices.statistics

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.heytap.mydevices.statistics.bean.BindDeviceBean
import com.heytap.mydevices.statistics.case_.CardsStatisticsEvent
import com.heytap.mydevices.statistics.case_.DeviceDetailPageEvent
import com.heytap.mydevices.statistics.guide.BlueStatistics
import com.heytap.mydevices.statistics.ports.PairedDeviceStatistics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StatisticsTest {

    /**
     * Reads the captured lines as they stand, with no wait.
     */
    private fun trackedEvents(): List<String> = ShadowLog.getLogsForTag("OplusTrack").map { it.msg }

    @Before
    fun setUp() {
        ShadowLog.clear()
    }

    @After
    fun tearDown() {
        Statistics.applicationContext = null
    }

    @Test
    fun detailPageErrorIsReportedToTheTrackSdkAfterInit() {
        Statistics.init(RuntimeEnvironment.getApplication())

        // ERROR_CODE_BATTERY shows in the line as error_code=1, after device_type and before
        // error_msg.
        DeviceDetailPageEvent.deviceErrorValue("headset", DeviceDetailPageEvent.ERROR_CODE_BATTERY, "low")

        val deadline = System.currentTimeMillis() + 5000
        // Polls every 20 ms for up to 5 s for the first line.
        while (trackedEvents().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(
            listOf(
                "appId=30398 logTag=3039804 eventId=303980402 headerFlag=0 sendFlag=0 " +
                    "logMap={device_type=headset, error_code=1, error_msg=low}"
            ),
            trackedEvents()
        )
    }

    @Test
    fun beanEventsCarryTheVersionAndKeyedFieldsAndNeedInit() {
        // Returns a proxy of the interface; the !! fails if null comes back.
        val api = Statistics.createApi(PairedDeviceStatistics::class.java)!!
        // Before init there is no application context: the event is dropped.
        api.bindDevice(BindDeviceBean("home", "0"))
        assertTrue(trackedEvents().isEmpty())

        Statistics.init(RuntimeEnvironment.getApplication())
        // After init the same call is sent, with ver=1 first and then the bean's from and
        // resultCode.
        api.bindDevice(BindDeviceBean("home", "0"))
        assertEquals(
            listOf("appId=30398 logTag=3039808 eventId=303980801 headerFlag=0 sendFlag=0 logMap={ver=1, from=home, resultCode=0}"),
            trackedEvents()
        )

        // Only interfaces can be proxied.
        assertNull(Statistics.createApi(BindDeviceBean::class.java))
        assertNull(Statistics.create(BindDeviceBean::class.java))
    }

    @Test
    fun cardClicksNeedTypeAndTemplateAndDefaultTheMenu() {
        Statistics.init(RuntimeEnvironment.getApplication())

        // A null device type and then a null template each send nothing; only the third call is
        // logged.
        CardsStatisticsEvent.uploadCardsItemClicked(null, "t1", "menu")
        CardsStatisticsEvent.uploadCardsItemClicked("headset", null, "menu")
        // An empty menu name is sent as "device".
        CardsStatisticsEvent.uploadCardsItemClicked("headset", "t1", "")
        assertEquals(
            listOf(
                "appId=30398 logTag=3039801 eventId=303980105 headerFlag=0 sendFlag=0 " +
                    "logMap={key_click_device_type_name=headset, key_click_device_template=t1, key_click_menu_name=device}"
            ),
            trackedEvents()
        )
    }

    @Test
    fun aBluetoothAnrIsFiledUnderItsOwnLogTag() {
        Statistics.init(RuntimeEnvironment.getApplication())

        // The map given to blueAnr becomes the logMap as is, under logTag 3039811.
        Statistics.create(BlueStatistics::class.java)!!.blueAnr(mapOf("action" to "connect"))
        assertEquals(
            listOf("appId=30398 logTag=3039811 eventId=303981108 headerFlag=0 sendFlag=0 logMap={action=connect}"),
            trackedEvents()
        )
    }
}
