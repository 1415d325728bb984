/*
 * Tests AirpodsDiscoveryActivity, the pop-up for a discovered AirPods device. Koin holds the core
 * view-model module, the app Context and a CoreSide that records what the pop-up sends to the
 * core. Each test sets Bluetooth state and permissions through Robolectric shadows before building
 * the activity. The tests check the sheet's title and button, the request sent on close and that
 * the screen finishes, that no sheet appears with Bluetooth off, and the view model's fallback
 * name.
 */
package com.heytap.mydevices.core.ui.apple

import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import app.core.UiIpcManager
import com.heytap.mydevices.core.bluetooth.AirpodsBluetoothManager
import com.heytap.mydevices.core.R
import com.heytap.mydevices.core.device.airpods.DeviceInfo
import com.heytap.mydevices.core.ui.viewmodel.AirpodsDiscoveryViewModel
import com.heytap.mydevices.core.ui.viewmodel.coreViewModleModule
import com.oplus.mydevices.CardsApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AirpodsDiscoveryActivityTest {

    /** The core process's side of the channel: records what the pop-up asks of it. */
    private class CoreSide : UiIpcManager {
        /**
         * A synchronized list, so a request added on another thread is seen by the test's read.
         */
        val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
        override fun create() {}
        override fun release() {}
        override suspend fun remoteRequest(method: String?, requestFrom: String?, requestParam: String?, extras: Bundle?): Any? {
            // Each request is stored as "method/requestFrom/requestParam"; the reply is always
            // null.
            requests += "$method/$requestFrom/$requestParam"
            return null
        }
    }

    private val core = CoreSide()
    private lateinit var context: Application

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        CardsApplication.setup(context)
        startKoin {
            modules(coreViewModleModule, module {
                single<Context> { context }
                single<UiIpcManager> { core }
            })
        }
        // Both Bluetooth permissions are granted by default; the last test denies
        // BLUETOOTH_CONNECT again.
        shadowOf(context).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN")
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun bluetooth(enabled: Boolean) {
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // Sets the enabled state the activity sees on the default adapter.
        shadowOf(adapter).setEnabled(enabled)
    }

    /** Opens the pop-up as AirpodsManager does for a discovered AirPods device. */
    private fun openPopUp(): AirpodsDiscoveryActivity {
        // The address is the one expected later as the request parameter, and "AirPods Pro" the
        // name expected in the title.
        val device = DeviceInfo("00:11:22:33:44:55", "AirPods Pro", "AirPods Pro 2", 0, 0, "-50", 0L, false)
        val intent = Intent("com.oplus.mydevices.AIRPODS_DISCOVERY").putExtra("device_info", device)
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs work it posted, such as showing the sheet.
        val activity = Robolectric.buildActivity(AirpodsDiscoveryActivity::class.java, intent)
            .setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Looks up a view in the bottom sheet's dialog; throws when no sheet was shown.
     */
    private fun sheetText(activity: AirpodsDiscoveryActivity, id: Int): TextView =
        activity.getBottomSheetFragment()!!.dialog!!.findViewById(id)

    @Test
    fun discoveredAirpodsShowThePairPopUpWithTheirNameAndConnect() {
        bluetooth(true)
        val activity = openPopUp()

        assertTrue(activity.getBottomSheetFragment()!!.isVisible)
        assertEquals("AirPods Pro", sheetText(activity, R.id.title_text).text.toString())
        assertEquals("Connect", sheetText(activity, R.id.primary_button).text.toString())
    }

    @Test
    fun closingThePopUpCountsItForTheDeviceAndEndsTheScreen() {
        bluetooth(true)
        val activity = openPopUp()

        sheetText(activity, R.id.close_text).performClick()
        // The close request and the finish do not happen at once, so this polls for up to 5 s,
        // idling the main looper every 10 ms.
        val deadline = System.currentTimeMillis() + 5000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }

        // Closing sends exactly one request, with the device address as its parameter.
        assertEquals(listOf("method_airpods/PARAMS_POP_CNT_AND_TIME/00:11:22:33:44:55"), core.requests)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withBluetoothOffNoPopUpIsShown() {
        bluetooth(false)
        val activity = openPopUp()

        // With Bluetooth off the activity shows no bottom sheet.
        assertNull(activity.getBottomSheetFragment())
    }

    @Test
    fun aBackLinkDeviceWhoseNameCannotBeReadIsNamedByItsModel() {
        // Without BLUETOOTH_CONNECT the device's own name is not read, so the display name must
        // come from the model string given below.
        shadowOf(context).denyPermissions("android.permission.BLUETOOTH_CONNECT")
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        val viewModel = AirpodsDiscoveryViewModel(AirpodsBluetoothManager())
        viewModel.setBackLinkDevice(adapter.getRemoteDevice("00:11:22:33:44:55"), "AirPods Pro 2")

        // The model "AirPods Pro 2" yields the display name "AirPods Pro".
        assertEquals("AirPods Pro", viewModel.getDeviceDisplayName(context))
    }
}
