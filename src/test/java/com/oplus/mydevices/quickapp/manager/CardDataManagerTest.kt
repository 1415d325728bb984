/*
 * Checks CardDataManager.generateCardContent. Before the user agreement it asks for it and loads
 * no device data. After the agreement it shows the card's bound devices that are visible, in bound
 * order, up to the number the card has room for. Proxies stand in for the binding storage. A data
 * provider records every id batch it is asked for, and `accepted` controls the agreement answer
 * from the settings store.
 */
package com.oplus.mydevices.quickapp.manager

import android.app.Application
import app.core.CardBindingManager
import app.core.CardDeviceMapping
import app.core.CardSettingsStore
import app.core.CardsBindingDao
import app.core.Device
import app.core.DeviceDataProvider
import app.core.DeviceLocalDao
import app.core.DevicesStore
import app.core.QuickCardDeviceApi
import com.oplus.mydevices.domain.entities.cards.QuickCardDeviceData
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import java.lang.reflect.Proxy
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** What a quick-app card shows: nothing before the user agreement, then its bound devices, up to its size. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardDataManagerTest {
    /**
     * Agreement answer given to getBoolean. JUnit makes a new instance for each test, so it starts
     * false.
     */
    private var accepted = false
    /**
     * Every batch of ids requested from the data provider, in order.
     */
    private val requested = mutableListOf<List<String>>()

    /**
     * Creates a proxy for interface T. Each call is answered from the method name and its
     * arguments, with no arguments given as an empty array.
     */
    private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args ->
            answer(m.name, args ?: emptyArray())
        } as T

    /**
     * Devices known to the binding manager through getAllDevices. "x" is deliberately not among
     * them.
     */
    private val visible: List<Device> = listOf(DeviceInfo("a"), DeviceInfo("b"), DeviceInfo("c"))
    private val bindings = CardBindingManager(
        fake<CardsBindingDao> { _, _ -> null },
        DeviceLocalDao(fake<DevicesStore> { _, _ -> null }),
        fake<QuickCardDeviceApi> { name, _ -> if (name == "getAllDevices") visible else null }
    )
    private val manager = CardDataManager(
        bindings,
        object : DeviceDataProvider {
            // Records the requested ids and returns one data entry per id, in the same order.
            override suspend fun getDeviceDataBatch(deviceIds: List<String>): List<QuickCardDeviceData> {
                requested += deviceIds
                return deviceIds.map { QuickCardDeviceData(id = it) }
            }
        },
        fake<CardSettingsStore> { name, _ -> if (name == "getBoolean") accepted else null },
        InitialDeviceReadyTracker(),
        fake<CardDeviceMapping> { _, _ -> null }
    )

    @Test
    fun beforeTheAgreementTheCardAsksForIt() {
        // Before the agreement, the bundle's isAuth is false and no device data is loaded.
        val bundle = manager.generateCardContent("10000460&1&1", listOf("a"))
        assertFalse(bundle.getBoolean("isAuth"))
        assertTrue(requested.isEmpty())
    }

    @Test
    fun aSmallPackCardShowsItsFirstTwoVisibleBoundDevicesInBoundOrder() {
        accepted = true
        // Trace: bound [c, x, a, b] becomes [c, a, b] once the unknown x is dropped. This card has
        // room for two, so [c, a] is requested in one batch.
        val bundle = manager.generateCardContent("10000460&1&1", listOf("c", "x", "a", "b"))
        assertTrue(bundle.getBoolean("isBind"))
        assertEquals(listOf(listOf("c", "a")), requested)
        // deviceList holds a JSON array string, with one object per device shown, in the order
        // requested.
        val shown = JSONArray(bundle.getString("deviceList"))
        assertEquals("c", shown.getJSONObject(0).getString("id"))
        assertEquals(2, shown.length())
    }
}
