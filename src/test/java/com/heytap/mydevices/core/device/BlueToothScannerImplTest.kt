/*
 * Checks BlueToothScannerImpl and DeviceMonitor against the shadow Bluetooth adapter. Bond-state
 * broadcasts remove only Bluetooth cards, a new Bluetooth card carries the adapter's battery
 * level, and a scan of a bonded headset gives a card named by its alias with a PNG icon.
 * Collaborators the tests do not read are proxies made by fake, while the registry and the device
 * store answer fixed lists. setUp starts Koin with the application Context before each test, and
 * tearDown stops it after clearing the shared pool entry. Broadcast work is driven by idling the
 * main looper and then the DeviceWorkManager handler's looper by hand.
 */
package com.heytap.mydevices.core.device

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.os.ParcelUuid
import app.core.DeviceCallback
import app.core.DeviceIconConverterApi
import app.core.DeviceLocalDao
import app.core.DeviceMonitor
import app.core.DeviceOperation
import app.core.DeviceRegistry
import app.core.DevicesManagerApi
import app.core.DevicesStore
import app.core.ScannerResultCallback
import com.heytap.mydevices.core.action.CoreBlueToothAction
import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper
import com.oplus.mydevices.CardsApplication
import com.oplus.mydevices.domain.entities.device.BatteryInfo
import com.oplus.mydevices.domain.entities.device.BatteryType
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.ipc.InterProcessorPool
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BlueToothScannerImplTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    /** An interface whose calls return what [answer] gives for the method name, else null. */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any? = { null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            answer(method.name)
        } as T

    /**
     * A BTDEVICE whose address the first test unbonds, expecting its id to be reported.
     */
    private val headset = DeviceInfo(id = "bt-1", mac = "00:11:22:33:44:55", type = DeviceType.BTDEVICE)
    /**
     * A CAR whose address is unbonded too, through the same broadcast, and must not be reported.
     */
    private val car = DeviceInfo(id = "car-1", mac = "00:11:22:33:44:66", type = DeviceType.CAR)
    /**
     * Ids reported through onDeviceRemoved, in order.
     */
    private val removed = mutableListOf<String>()
    /**
     * Only removals are recorded. The other tests reuse this object through delegation and
     * override onDeviceAdded alone.
     */
    private val callback = object : DeviceCallback {
        override fun onDeviceAdded(deviceInfo: DeviceInfo) {}
        override fun onDeviceConnectionStateChange(deviceInfo: DeviceInfo) {}
        override fun onDeviceUpdated(deviceInfo: DeviceInfo) {}
        override fun onDeviceRemoved(deviceId: String, isAccountExit: Boolean, pkg: String) { removed.add(deviceId) }
    }

    @Before
    fun setUp() {
        // The application becomes Koin's Context. BLUETOOTH_CONNECT is granted because the
        // platform requires it for Bluetooth device access.
        startKoin { modules(module { single<Context> { context } }) }
        shadowOf(context).grantPermissions("android.permission.BLUETOOTH_CONNECT")
    }

    @After
    fun tearDown() {
        // The pool entry under "blue_tooth_manage" is cleared so that no entry under that key
        // carries over into the next test.
        InterProcessorPool.remove("blue_tooth_manage")
        stopKoin()
    }

    /**
     * Sends the bond-state broadcast with BOND_NONE for the address. It then idles the main looper
     * and the work manager's handler looper, in that order, so work posted to either is done
     * before the test reads removed.
     */
    private fun unbond(address: String, workManager: DeviceWorkManager) {
        val device: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
        context.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE))
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(workManager.handler.looper).idle()
    }

    @Test
    fun unpairingABluetoothDeviceRemovesOnlyItsCard() {
        // getDevices answers the headset and the car; every other DevicesManagerApi call returns
        // null.
        val registry = DeviceRegistry(fake<DevicesManagerApi> { if (it == "getDevices") listOf(headset, car) else null })
        val workManager = DeviceWorkManager()
        val action = CoreBlueToothAction(workManager)
        val scanner = BlueToothScannerImpl(
            registry, action, fake<DeviceOperation>(), fake<DeviceIconConverterApi>(),
            DeviceMonitor(DeviceLocalDao(fake<DevicesStore>()), action), workManager
        )
        // From bind on, the scanner reports removals to callback.
        scanner.bind(callback, fake<ScannerResultCallback>())

        // A device that is no Bluetooth card (same broadcast, other type) stays.
        unbond("00:11:22:33:44:66", workManager)
        // The headset's address belongs to a BTDEVICE, so "bt-1" is reported; together with the
        // car above, removed holds only "bt-1".
        unbond("00:11:22:33:44:55", workManager)
        assertEquals(listOf("bt-1"), removed)

        // Once stopped, the receiver is gone and nothing more is reported.
        scanner.stop()
        unbond("00:11:22:33:44:55", workManager)
        assertEquals(listOf("bt-1"), removed)
    }

    @Test
    fun aNewBluetoothDeviceCardCarriesItsBatteryLevel() {
        val added = mutableListOf<DeviceInfo>()
        // The store answers an empty list for getAllDevices, so the monitor starts with no saved
        // device.
        val monitor = DeviceMonitor(DeviceLocalDao(fake<DevicesStore> { if (it == "getAllDevices") emptyList<DeviceInfo>() else null }),
            CoreBlueToothAction(DeviceWorkManager()))
        // The card arrives with a single battery entry of -1. The assert compares the value the
        // monitor puts into its tSL items with what the wrapper reports for this address.
        val device = DeviceInfo(id = "bt-2", mac = "00:11:22:33:44:77", type = DeviceType.BTDEVICE,
            deviceStatusData = DeviceInfo.DeviceStatusData(batteryList = listOf(BatteryInfo(BatteryType.SINGLE, -1))))

        // Delegation by callback keeps the other callbacks, and the override collects every added
        // card.
        monitor.onDeviceAdd(device, object : DeviceCallback by callback {
            override fun onDeviceAdded(deviceInfo: DeviceInfo) { added.add(deviceInfo) }
        }, false)

        // The level item holds the adapter's level, as on every other Bluetooth card.
        assertEquals(listOf<Any?>(OplusBluetoothAdapterWrapper.getBatteryLevel("00:11:22:33:44:77", true)),
            added.single().tSLItemList!!.map { it.value })
    }

    /** A scanned paired headset's card has the name the user gave it and a picture, a content URI of a PNG. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aScanShowsAPairedHeadsetUnderTheNameTheUserGaveIt() {
        // The adapter the wrapper holds (taken once per class loader).
        val adapter = OplusBluetoothAdapterWrapper.bluetoothAdapter
        // The device is taken from the wrapper's adapter, so the shadow state set below belongs to
        // the adapter the scanner reads through the wrapper.
        val device = adapter.getRemoteDevice("00:11:22:33:44:88")
        // Name and alias differ, so the card's name shows which one was used.
        shadowOf(device).setName("WH-1000")
        shadowOf(device).setAlias("Living room")
        shadowOf(device).setUuids(arrayOf(ParcelUuid.fromString("0000110b-0000-1000-8000-00805f9b34fb")))
        // Audio service, audio/video headphones.
        shadowOf(device).setBluetoothClass(BluetoothClass::class.java.getDeclaredConstructor(Int::class.java)
            .apply { isAccessible = true }.newInstance(0x200418))
        // The headset is bonded and the adapter enabled before scan(), so the scan has a bonded
        // device to find.
        shadowOf(adapter).setBondedDevices(setOf(device))
        shadowOf(adapter).setEnabled(true)
        CardsApplication.setup(context)
        // A test's app starts its file provider as the system does, which drops the roots an earlier test's app left.
        context.contentResolver.acquireContentProviderClient("com.oplus.mydevices.fileprovider")!!.close()
        val added = mutableListOf<DeviceInfo>()
        val workManager = DeviceWorkManager()
        val action = CoreBlueToothAction(workManager)
        val scanner = BlueToothScannerImpl(
            DeviceRegistry(fake<DevicesManagerApi> { if (it == "getDevices") emptyList<DeviceInfo>() else null }),
            action, fake<DeviceOperation>(), fake<DeviceIconConverterApi>(),
            DeviceMonitor(DeviceLocalDao(fake<DevicesStore> { if (it == "getAllDevices") emptyList<DeviceInfo>() else null }), action),
            workManager
        )
        // Delegates to callback and collects each added card.
        scanner.bind(object : DeviceCallback by callback {
            override fun onDeviceAdded(deviceInfo: DeviceInfo) { added.add(deviceInfo) }
        }, fake<ScannerResultCallback>())

        // The card arrives asynchronously, so the test polls every 20 ms for up to 10 seconds. If
        // nothing comes, added stays empty past the deadline and the assert below fails.
        scanner.scan()
        val deadline = System.currentTimeMillis() + 10000
        while (added.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)

        // The alias "Living room" is expected, not the device name "WH-1000".
        assertEquals(listOf("Living room"), added.map { it.deviceName })
        // icon holds a content URI. Its bytes, read through the content resolver, must carry the
        // PNG signature and decode to a bitmap.
        val bytes = context.contentResolver.openInputStream(Uri.parse(added.single().icon))!!.use { it.readBytes() }
        assertEquals("PNG", String(bytes, 1, 3))
        assertNotNull(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
    }
}
