/*
 * Tests DeviceMapper.toDeviceInfoFromListBean, which combines a smart-home list bean with an
 * optional status bean into a DeviceInfo. Each test starts from the same list bean and varies only
 * the status. Online, approved and state 0 gives a connected, online device with the room and
 * shortcuts from its status. State 1 or a missing status gives an offline device.
 */
package app.core

import com.heytap.smarthome.iot.api.mydevice.bean.DeviceInfoShortcut
import com.heytap.smarthome.iot.api.mydevice.bean.MyDeviceListBean
import com.heytap.smarthome.iot.api.platform.bean.NetResponseDevicesStatusNew
import com.heytap.smarthome.iot.util.UiUtil
import com.oplus.mydevices.domain.entities.device.ConnectState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The smart-home device list maps each device and its status into the app's DeviceInfo. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DeviceMapperTest {

    /** The status texts fall back to the SDK's strings, as after IoTDeviceManagerApiNew.init. */
    @Before
    fun initSdkStrings() {
        UiUtil.init(RuntimeEnvironment.getApplication())
    }

    /**
     * List bean with a fixed id, name, icon URL, product and category; only the id is checked.
     */
    private fun listBean() = MyDeviceListBean().apply {
        deviceId = "dev-1"
        deviceName = "Lamp"
        icon = "https://example.com/lamp.png"
        productId = "p-1"
        categoryCode = "lamp"
    }

    @Test
    fun availableDeviceIsOnlineSmartHomeDeviceWithItsShortcuts() {
        // Available device: online, approved and in state 0.
        val status = NetResponseDevicesStatusNew.DeviceStatusBeanNew().apply {
            isOnline = true
            isApproval = true
            state = 0
            roomName = "Kitchen"
            shortcuts = arrayListOf(DeviceInfoShortcut().apply { shortcutId = "s1"; shortcutName = "On" })
        }
        val info = DeviceMapper.toDeviceInfoFromListBean(listBean(), status)
        assertEquals("dev-1", info.myDeviceId)
        assertTrue(info.isSupportSmartHomeDevice)
        assertTrue(info.isConnected)
        assertEquals(ConnectState.ON_LINE, info.deviceConnectState)
        assertEquals("Kitchen", info.roomName)
        // Each shortcut maps to an entry whose id is the shortcut id.
        assertEquals(listOf("s1"), info.deviceShortCuts.map { it.id })
    }

    @Test
    fun deviceInAnErrorStateOrWithoutStatusIsOffline() {
        // Online and approved but in state 1, which the test expects to map to offline.
        val faulty = NetResponseDevicesStatusNew.DeviceStatusBeanNew().apply {
            isOnline = true
            isApproval = true
            state = 1
        }
        assertEquals(ConnectState.OFF_LINE, DeviceMapper.toDeviceInfoFromListBean(listBean(), faulty).deviceConnectState)
        // A null status gives an unconnected, offline device with no shortcuts.
        val none = DeviceMapper.toDeviceInfoFromListBean(listBean(), null)
        assertFalse(none.isConnected)
        assertEquals(ConnectState.OFF_LINE, none.deviceConnectState)
        assertTrue(none.deviceShortCuts.isEmpty())
    }
}
