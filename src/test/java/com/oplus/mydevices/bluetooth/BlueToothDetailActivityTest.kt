/*
 * Drives BlueToothDetailActivity with the intent that CardsUtils.openDeviceDetailsPanel starts,
 * and Robolectric's Bluetooth shadows report the headset's state. openPanel sets the shadow remote
 * device, builds the activity, idles the main looper and returns the BlueToothPanelFragment's view
 * from the "bottom sheet" fragment. shownTexts flattens that view into the visible texts in tree
 * order, so each assertion compares what a user reads. Other tests check that a second intent
 * retargets the view model, and that once the configuration changes, dismissing the sheet finishes
 * the activity. Koin is started before each test and stopped after it.
 */
package com.oplus.mydevices.bluetooth

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.core.R
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper
import com.oplus.mydevices.CardsApplication
import com.oplus.mydevices.bluetooth.fragment.BlueToothPanelFragment
import com.oplus.mydevices.deviceui.devicecard.viewmodel.BlueToothViewModel
import com.oplus.mydevices.domain.entities.device.BatteryInfo
import com.oplus.mydevices.domain.entities.device.BatteryType
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.remotecards.utils.CardsUtils
import org.junit.After
import org.junit.Assert.assertEquals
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

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BlueToothDetailActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Koin holds only the Context here. Each test starts its own Koin and tearDown stops it.
        startKoin { modules(module { single<Context> { context } }) }
        CardsApplication.setup(context)
        // Both permissions are granted for every test. The configuration-change test denies them
        // again before opening its screens.
        shadowOf(context).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN")
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /** Opens the panel as a headset card does (CardsUtils' extras), the stack reporting it as given. */
    private fun openPanel(connected: Boolean): View {
        val mac = "00:11:22:33:44:66"
        // Sets connection state and a battery level of 85 on the shadow of the adapter's remote
        // device for this mac, so the panel reads them back from the stack.
        shadowOf(OplusBluetoothAdapterWrapper.bluetoothAdapter.getRemoteDevice(mac)).apply {
            setConnected(connected)
            setBatteryLevel(85)
        }
        // The card's own battery list also holds 85 and its connectState matches the flag. The
        // stored card and the stack therefore agree in both cases.
        val headset = DeviceInfo(
            "bt1", name = "Buds", mac = mac, packageName = context.packageName,
            connectState = if (connected) ConnectState.CONNECTED else ConnectState.DISCONNECTED,
            deviceStatusData = DeviceInfo.DeviceStatusData(batteryList = listOf(BatteryInfo(BatteryType.SINGLE, 85))),
            type = DeviceType.BTDEVICE, deviceSecondaryType = 2000,
        )
        CardsUtils.openDeviceDetailsPanel(context, headset)
        // nextStartedActivity takes the intent the call above recorded, and the action check
        // confirms it is the panel intent before it is replayed.
        val intent = shadowOf(context).nextStartedActivity
        assertEquals("com.oplus.mydevices.ACTION_DEVICE_DETAILED_PANEL", intent.action)
        // setup() runs create, start and resume. The following idle runs work posted to the main
        // thread, so the bottom sheet's fragment exists before the lookup by tag.
        val activity = Robolectric.buildActivity(BlueToothDetailActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("bottom sheet") as COUIBottomSheetDialogFragment
        assertTrue(sheet.mainPanelFragment is BlueToothPanelFragment)
        return sheet.mainPanelFragment.requireView()
    }

    /**
     * Recurses in child-index order. A view that isn't shown yields nothing, and since isShown
     * also checks ancestors, neither does anything under a hidden group. A TextView, Button
     * included, gives its text only when that text is non-empty. For a connected headset this
     * yields ["Cancel", "Buds", "85"].
     */
    private fun shownTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text.toString().takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Each openPanel call builds a fresh activity, so the two states never share a screen.
     */
    @Test
    fun detailPageShowsTheHeadsetsNameBatteryAndState() {
        // Connected with a level: the cancel button, name and battery, no "not connected" label.
        assertEquals(listOf("Cancel", "Buds", "85"), shownTexts(openPanel(connected = true)))
        // Disconnected: name and state, the battery hidden.
        assertEquals(listOf("Cancel", "Buds", "Not connected"), shownTexts(openPanel(connected = false)))
    }

    @Test
    @Config(qualifiers = "w320dp-h40dp")
    fun panelOfLimitedHeightShowsTheDeviceOnceInItsHeader() {
        val panel = openPanel(connected = true)
        assertTrue(panel.findViewById<View>(R.id.horizontal_header)!!.isShown)
        assertEquals(listOf("Buds", "85", "Cancel"), shownTexts(panel))
    }

    /** The intent a headset card sends for its detail panel. */
    private fun panelIntent(name: String, mac: String): Intent {
        // A card with no connect state or battery, enough for the intent's device name and mac.
        CardsUtils.openDeviceDetailsPanel(context, DeviceInfo(
            "bt-$name", name = name, mac = mac, packageName = context.packageName,
            type = DeviceType.BTDEVICE, deviceSecondaryType = 2000,
        ))
        return shadowOf(context).nextStartedActivity
    }

    @Test
    fun anotherHeadsetsIntentToTheOpenPanelTakesThatHeadset() {
        // setup() returns the controller. newIntent then delivers the second headset's intent to
        // the running activity through onNewIntent.
        val panel = Robolectric.buildActivity(BlueToothDetailActivity::class.java, panelIntent("Buds", "00:11:22:33:44:66")).setup()
        panel.newIntent(panelIntent("Pods", "00:11:22:33:44:77"))
        // ViewModelProvider on the activity returns the activity-scoped instance the screen itself
        // uses, so its mac and name show what onNewIntent applied.
        val model = ViewModelProvider(panel.get())[BlueToothViewModel::class.java]
        assertEquals("00:11:22:33:44:77", model.getBluetoothMac())
        assertEquals("Pods", model.deviceName)
    }

    /** A rotation or a switch to dark mode while Bluetooth access is still asked: closing the panel then closes the screen. */
    @Test
    fun closingThePanelAfterAConfigurationChangeWithoutAPanelClosesTheScreen() {
        // With access denied, the screen is still asking for permission when the configuration
        // changes.
        shadowOf(context).denyPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN")
        // Each change runs on a fresh activity: a 100dp wider screen, then night mode.
        listOf<Configuration.() -> Unit>(
            { screenWidthDp += 100 },
            { uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL },
        ).forEach { change ->
            val activity = Robolectric.buildActivity(BlueToothDetailActivity::class.java, panelIntent("Buds", "00:11:22:33:44:66")).setup().get()
            // Copies the current configuration and applies the change to it, then hands it
            // straight to onConfigurationChanged without recreating the activity.
            activity.onConfigurationChanged(Configuration(activity.resources.configuration).apply(change))
            shadowOf(Looper.getMainLooper()).idle()
            (activity.supportFragmentManager.findFragmentByTag("bottom sheet") as COUIBottomSheetDialogFragment).dismiss()
            // isFinishing is true only once finish() has run, so dismissing the sheet must close
            // the activity too.
            assertTrue(activity.isFinishing)
        }
    }
}
