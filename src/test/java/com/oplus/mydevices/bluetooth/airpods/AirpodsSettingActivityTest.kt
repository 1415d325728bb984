/*
 * Runs the card process's AirPods settings screen against the core in one Robolectric process.
 * setUp maps the core-service intent to CoreService's binder, binds CoreServiceConnManager and
 * wraps InnerIpcManager so each answered method/requestFrom pair lands in answered. It also
 * registers AirpodsManager in InterProcessorPool and saves the headset's discovered features.
 * Requests run on Dispatchers.IO, so open and the test poll with waitFor, which idles the main
 * looper between checks. tearDown removes the AirPods processor and stops Koin, in that order.
 */
package com.oplus.mydevices.bluetooth.airpods

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import app.core.AirpodsBluetoothStore
import app.core.CachePathProvider
import app.core.CoreServiceConnManager
import app.core.DeviceIconConverterApi
import app.core.DeviceRegistry
import app.core.UiIpcManager
import com.google.gson.Gson
import com.heytap.mydevices.core.bluetooth.AirpodsBluetoothManager
import com.heytap.mydevices.core.bluetooth.AirpodsUtilsHolder
import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper
import com.heytap.mydevices.core.device.airpods.AirpodsManager
import com.heytap.mydevices.core.device.airpods.DeviceInfo
import com.heytap.mydevices.core.seedling.SeedlingCardHelper
import com.heytap.mydevices.core.service.CoreService
import com.oplus.mydevices.CardsApplication
import com.oplus.mydevices.deviceui.ipc.InnerIpcManager
import com.oplus.mydevices.domain.entities.ipc.InterProcessorPool
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemProperties

/**
 * The AirPods settings screen (:cards) over the core's method_airpods channel, reached through the
 * core service's binder as the card process binds it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AirpodsSettingActivityTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val address = "00:11:22:33:44:99"
    /**
     * A getter, so each use reads the adapter from the current BluetoothManager.
     */
    private val adapter get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    /** The core's answers that reached the screen, by request. */
    private val answered = CopyOnWriteArrayList<String>()

    /**
     * Every call on the proxy returns null.
     */
    private inline fun <reified T> fake(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    @Before
    fun setUp() {
        CardsApplication.setup(context)
        shadowOf(context).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN")
        // Bluetooth is on for every test, and only the address in the system property below counts
        // as AirPods.
        shadowOf(adapter).setEnabled(true)
        // The phone's Bluetooth stack knows the headset as AirPods.
        ShadowSystemProperties.override("mydevices.airpods_addresses", address)
        // The shadow hands this intent the binder from CoreService().onBind. The service is
        // constructed directly and only its binder is used.
        val coreIntent = Intent("com.oplus.mydevices.CoreService").setPackage(context.packageName)
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(
            coreIntent, ComponentName(context, CoreService::class.java), CoreService().onBind(coreIntent)
        )
        val core = CoreServiceConnManager(context).apply { bind() }
        // The connection callback is delivered through the main looper, so idling here connects
        // the core before InnerIpcManager uses it.
        shadowOf(Looper.getMainLooper()).idle()
        // Core requests run on Dispatchers.IO, off the main thread, so their answers arrive
        // asynchronously and the tests poll for them.
        val cardsSide = InnerIpcManager(core, Dispatchers.IO)
        startKoin {
            modules(module {
                single<Context> { context }
                single<UiIpcManager> {
                    // Delegation forwards create and release to cardsSide. Only remoteRequest is
                    // wrapped, and it records after the answer has returned, so an entry means the
                    // reply reached the screen.
                    object : UiIpcManager by cardsSide {
                        override suspend fun remoteRequest(method: String?, requestFrom: String?, requestParam: String?, extras: Bundle?): Any? =
                            cardsSide.remoteRequest(method, requestFrom, requestParam, extras).also { answered += "$method/$requestFrom" }
                    }
                }
                // factory gives every injection a new store over a new AirpodsBluetoothManager.
                factory { AirpodsBluetoothStore(AirpodsBluetoothManager()) }
            })
        }
        // The same AirpodsManager instance stays registered under METHOD_AIRPODS until tearDown
        // removes it.
        InterProcessorPool.register(AirpodsManager.getInstance(SeedlingCardHelper(fake<DeviceIconConverterApi>(), DeviceRegistry(null), fake<CachePathProvider>())))
        // The core keeps what the discovery read from the headset: noise control, wear detection,
        // noise off and transparency.
        AirpodsUtilsHolder.saveDeviceInfo(
            address, Gson().toJson(DeviceInfo(address, "AirPods Pro 2", "AirPods Pro 2", 2, 0x4 or 0x20 or 0x200 or 0x400, "-40", 0L, false))
        )
    }

    @After
    fun tearDown() {
        InterProcessorPool.remove(AirpodsManager.METHOD_AIRPODS)
        stopKoin()
    }

    /**
     * Polls for at most 5000 ms, idling the main looper and sleeping 20 ms each round. On timeout
     * it returns quietly and leaves the failure to the assertions. The final idle runs whatever
     * the last answer posted.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the screen as the headset's settings entry does, and waits for the core's wear and device answers. */
    private fun open(address: String): AirpodsSettingActivity {
        // Cleared so that answers to an earlier screen can't satisfy this one's wait.
        answered.clear()
        val intent = Intent("com.oplus.mydevices.AIRPODS_SETTING").setPackage(context.packageName).putExtra("address", address)
        val activity = Robolectric.buildActivity(AirpodsSettingActivity::class.java, intent).setup().get()
        // A screen that finished during setup is returned at once rather than polled for answers.
        if (!activity.isFinishing) {
            waitFor { answered.containsAll(listOf("method_airpods/get_wear_state_switch", "method_airpods/get_device_info_from_native")) }
        }
        return activity
    }

    /**
     * The type of the item at the selector's selected position.
     */
    private fun selectedMode(activity: AirpodsSettingActivity) =
        activity.settingsSelector.items[activity.settingsSelector.selectedPosition].type

    /**
     * The card's noise shortcut sets the mode that the screen then shows; the wear-detection switch
     * reaches the core, and it and the noise row read back what was set when the screen opens
     * again. A headset the stack doesn't know as AirPods gets no screen.
     */
    @Test
    fun markedAirpodsKeepTheShortcutsAndTheScreensSettings() {
        // This address is not in the AirPods system property, so the screen finishes at once.
        assertTrue(open("00:11:22:33:44:98").isFinishing)

        context.sendBroadcast(
            Intent("com.heytap.mydevices.setgate").setPackage(context.packageName)
                .putExtra("extra", """{"type":"5","mac":"$address","product_name":"AirPods Pro 2","product_id":"A2932"}""")
        )
        // Polls until the shortcut's change shows in the wrapper's extended feature status for the
        // address.
        waitFor { OplusBluetoothAdapterWrapper.getExtendFeatureStatusByAddress(address, 4) == 2 }

        val screen = open(address)
        assertFalse(screen.isFinishing)
        // Rows in order 2, 1, 3. The selected type 2 is the mode the broadcast set.
        assertEquals(listOf(2, 1, 3), screen.settingsSelector.items.map { it.type })
        assertEquals(2, selectedMode(screen))
        assertTrue(screen.autoEarDetectionSwitch.isChecked)
        // The screen hands the switch it shows on to the core.
        waitFor { answered.contains("method_airpods/set_wear_state_switch") }

        // Connected, the rows take taps: wear detection off, then transparency.
        context.sendBroadcast(
            Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(address))
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
        )
        shadowOf(Looper.getMainLooper()).idle()
        // Cleared after the bond so that only the taps' requests count below.
        answered.clear()
        screen.autoEarDetectionSwitch.performClick()
        // itemViews[2] is the third row, whose type is 3, so selectedMode then reads 3.
        screen.settingsSelector.itemViews[2].performClick()
        waitFor { answered.contains("method_airpods/set_wear_state_switch") }
        // The switch was checked on opening, so one click leaves wear detection off and the holder
        // reports 0.
        assertEquals(0, AirpodsUtilsHolder.getWearStatus())
        assertEquals(3, selectedMode(screen))
        // Finished before reopening so the second screen has to read the settings back from the
        // core.
        screen.finish()

        val again = open(address)
        assertFalse(again.autoEarDetectionSwitch.isChecked)
        assertEquals(3, selectedMode(again))
    }
}
