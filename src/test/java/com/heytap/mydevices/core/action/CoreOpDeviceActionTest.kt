/*
 * Checks how CoreOpDeviceAction turns a device reported by the linker's device-manager service
 * into a DeviceInfo. The test registers the linker component and has Robolectric return a
 * LinkerService binder when that component is bound. It sets the secure setting
 * settings_opsynergy_has_device to 1 and gives the action an icon converter whose getIconUri
 * answers "icon". After the action's listeners are registered, it idles the main looper and waits
 * for the service to receive the change listener. It then pushes one added device through that
 * listener and inspects the DeviceInfo that comes out.
 */
package com.heytap.mydevices.core.action

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Looper
import android.provider.Settings
import app.core.ControlCallbacks
import app.core.DeviceIconConverterApi
import app.core.IDeviceInfoCallback
import app.core.DeviceInfoObserver
import app.core.DeviceManagerBinder
import com.oplus.linker.devicemanager.device.SynergyDeviceInfoInternal
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.device.SourceType
import com.oplus.padconnect.devicecenter.device.DevicePropertyInternal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CoreOpDeviceActionTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val linker = ComponentName("com.oplus.linker", "com.oplus.linker.devicemanager.DeviceManagerService")

    /** The linker device-manager service, in this process: it keeps the change listener it is given. */
    private class LinkerService : Binder(), DeviceManagerBinder {
        // Attaching the interface under the stub descriptor makes a local interface lookup on this
        // binder return the object itself, so the action can call it directly in the same process.
        init {
            attachInterface(this, DeviceManagerBinder.Stub.DESCRIPTOR)
        }
        var listener: DeviceInfoObserver? = null
        // Counted down once, when the listener arrives; the test awaits it because registration
        // happens after the bind completes, not inside the call that requests the bind.
        val registered = CountDownLatch(1)
        override fun asBinder() = this
        override fun registerDeviceChangeListener(listener: DeviceInfoObserver) {
            this.listener = listener
            registered.countDown()
        }
        // The remaining calls are left empty, and getDeviceList never answers its callback, so the
        // only device this test delivers is the one sent through onDeviceInfoAdd.
        override fun getDeviceList(callback: IDeviceInfoCallback) {}
        override fun getDeviceListWithIds(deviceIds: List<String>?, callback: IDeviceInfoCallback) {}
        override fun jumpToDetailPanel(deviceId: String, operatePhase: Int) {}
        override fun controlDevice(deviceId: String, deviceType: Int, propertyId: String, value: String) {}
        override fun queryDeviceState(deviceId: String, deviceType: Int, callback: ControlCallbacks) {}
        override fun unregisterDeviceChangeListener(listener: DeviceInfoObserver) {}
        override fun notifyDeviceCenterState(isShow: Boolean, deviceIds: List<String>) {}
        override fun transformTvAssistantDevice(deviceInfoList: List<SynergyDeviceInfoInternal>) {}
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun aComputerTheServiceAddsArrivesAsAnAddedSynergyDeviceWithItsRemoteControlState() {
        startKoin { modules(module { single<Context> { context } }) }
        // The setting is written before the action is created, so it is already in place for any
        // read the action makes while starting.
        Settings.Secure.putInt(context.contentResolver, "settings_opsynergy_has_device", 1)
        val service = LinkerService()
        // addServiceIfNotPresent makes the component resolvable, and the next call makes binding
        // that component's explicit intent return the LinkerService instance.
        shadowOf(context.packageManager).addServiceIfNotPresent(linker)
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(
            Intent().setClassName(linker.packageName, linker.className), linker, service)
        // A dynamic proxy stands for the converter: getIconUri returns "icon" and every other
        // method returns null.
        val icons = Proxy.newProxyInstance(DeviceIconConverterApi::class.java.classLoader,
            arrayOf(DeviceIconConverterApi::class.java)) { _, method, _ -> if (method.name == "getIconUri") "icon" else null }
        val action = CoreOpDeviceAction(icons as DeviceIconConverterApi)
        val added = mutableListOf<DeviceInfo>()
        val others = mutableListOf<DeviceInfo>()
        // Added devices go into added, while the second and third callbacks both go into others,
        // so an empty others later shows that the add was reported through no other path.
        action.registerDeviceChangeListener({ added += it }, { others += it }, { others += it })
        // Idling the main looper delivers the service connection, after which the action registers
        // its listener; the latch then confirms that within five seconds.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(service.registered.await(5, TimeUnit.SECONDS))

        // Connected (2) by the service, but the computer's own remote-control state is 4: disconnected.
        service.listener!!.onDeviceInfoAdd(listOf(SynergyDeviceInfoInternal(
            "pc-1", "PC", "", "00:11:22:33:44:55", "p1", "m1", "com.oplus.linker", 0, 2, 0, 6, 0,
            arrayListOf(DevicePropertyInternal("rc_device_state", "4", "pc-1"),
                DevicePropertyInternal("batteryLevel_1280_1", "80", "pc-1")),
            null, null, null, null, null, null)))

        // single() fails unless exactly one device was added.
        val pc = added.single()
        assertTrue(others.isEmpty())
        assertEquals(DeviceType.COMPUTER, pc.deviceType)
        assertEquals(SourceType.OP_SYNERGY, pc.sourceType)
        assertTrue(pc.isSynergyDevice)
        // The service reports the device as connected (2), but its rc_device_state property of "4"
        // must win. As a result, the "80" sent for batteryLevel_1280_1 comes out as 0 in tslList
        // below.
        assertEquals(ConnectState.DISCONNECTED, pc.connectState)
        // A device that is not connected shows no battery level.
        assertEquals(0, pc.tslList!!.first { it.id == "batteryLevel_1280_1" }.value)
        action.close()
    }
}
