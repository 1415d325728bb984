/*
 * Calls GetDeviceStatusFactory.getOverviewCardStatus with a Koin container that holds only the
 * Robolectric application as Context. Koin is started before each test and stopped after it, since
 * its global context cannot be started twice. Expected texts are resolved from the same context,
 * so the checks do not depend on locale.
 */
package com.oplus.cardparser.utils.devicestatus

import android.app.Application
import android.content.Context
import app.core.DeviceStrings
import com.oplus.mydevices.domain.entities.device.BatteryInfo
import com.oplus.mydevices.domain.entities.device.BatteryType
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.SynergyCoordinationState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GetDeviceStatusFactoryTest {

    /**
     * The one Context shared by the test and the Koin module, so the expected strings come from
     * the same resources.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        startKoin { modules(module { single<Context> { context } }) }
    }

    @After
    fun tearDown() {
        // Without stopKoin the next test's startKoin would fail, because a global Koin context is
        // already running.
        stopKoin()
    }

    /** A classic device's overview card: battery while connected, casting text alone, nearby text. */
    @Test
    fun overviewStatusFollowsConnectState() {
        // Two battery entries, used to check that the list is passed through unchanged.
        val batteries = listOf(BatteryInfo(BatteryType.LEFT, 80), BatteryInfo(BatteryType.RIGHT, 70))
        val connected = GetDeviceStatusFactory.getOverviewCardStatus(DeviceInfo("buds", online = true,
            connectState = ConnectState.CONNECTED, deviceStatusData = DeviceInfo.DeviceStatusData(batteryList = batteries)))
        // The connected device gets the connected text and shows its batteries.
        assertEquals(context.getString(DeviceStrings.connectedText), connected.connectStatus)
        assertTrue(connected.shouldShowBattery)
        assertEquals(batteries, connected.batteryList)

        val casting = GetDeviceStatusFactory.getOverviewCardStatus(DeviceInfo("tv", online = true,
            connectState = ConnectState.COORDINATED, deviceStatusData = DeviceInfo.DeviceStatusData(
                batteryList = batteries, synergyCoordinationType = SynergyCoordinationState.CAST)))
        assertEquals(context.getString(DeviceStrings.castingText), casting.connectStatus)
        // While casting, the battery is hidden even though a battery list is present.
        assertFalse(casting.shouldShowBattery)

        // A discovered device with no other data still gets the nearby text.
        val nearby = GetDeviceStatusFactory.getOverviewCardStatus(DeviceInfo("pad", connectState = ConnectState.DISCOVERED))
        assertEquals(context.getString(DeviceStrings.foundNearbyText), nearby.connectStatus)
    }
}
