/*
 * Checks the click events that CardEventFactory builds for each kind of device. It uses a config
 * manager stub whose only detail-panel package is com.panel and which knows no device apps.
 */
package app.core

import android.app.Application
import com.oplus.mydevices.domain.entities.config.DeviceApp
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.plugin.ClickEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardEventFactoryTest {

    private val panelApps = object : DeviceAppConfigManagerApi {
        override fun findDeviceApp(packageName: String): DeviceApp? = null
        override fun isDetailPanelSupported(packageName: String) = packageName == "com.panel"
        override fun hasDeviceApp(packageName: String) = false
        override fun getDeviceAppList(): List<DeviceApp> = emptyList()
    }
    private val factory = CardEventFactory(RuntimeEnvironment.getApplication(), panelApps)

    /**
     * The result of getClickEvents is cast, unchecked, to a list of ClickEvent so the tests can
     * read each event's fields.
     */
    @Suppress("UNCHECKED_CAST")
    private fun events(device: DeviceInfo) = factory.getClickEvents(device) as List<ClickEvent>

    @Test
    fun eachKindOfDeviceGetsItsClickEvents() {
        val home = factory.getItems().single() as ClickEvent
        assertEquals("com.oplus.mydevices.ACTION_DEVICE_CARD_HOME_ACTIVITY", home.action)

        // A panel package gets an activity event for the detailed panel, then a provider event
        // whose last parameter is the device id.
        val panel = events(DeviceInfo("d1", packageName = "com.panel"))
        assertEquals(listOf("activity", "provider"), panel.map { it.type })
        assertEquals("com.oplus.mydevices.ACTION_DEVICE_DETAILED_PANEL", panel[0].action)
        assertEquals("com.panel", panel[0].packageName)
        assertEquals("com.oplus.mydevices.clickBindCard", panel[1].method)
        assertEquals("d1", panel[1].params.last().value)
        // Any other package falls back to the detailed page.
        assertEquals(
            "com.oplus.mydevices.ACTION_DEVICE_DETAILED_PAGE",
            events(DeviceInfo("d2", packageName = "com.other"))[0].action
        )

        // Feature 0x100 gives a single JUMP event.
        assertEquals(listOf("com.oplus.cardparser.op.JUMP"), events(DeviceInfo("s", feature = 0x100)).map { it.method })

        // Feature 0x40 alone gives no events; with a detailUri it gives two, the first opening the
        // smart-home package at that uri.
        assertEquals(emptyList<ClickEvent>(), events(DeviceInfo("h", feature = 0x40)))
        val smartHome = events(DeviceInfo("h", feature = 0x40, detailUri = "smarthome://d"))
        assertEquals("com.heytap.smarthome", smartHome[0].packageName)
        assertEquals("smarthome://d", smartHome[0].dataUri)
        assertEquals(2, smartHome.size)
    }
}
