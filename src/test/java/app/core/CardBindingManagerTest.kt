/*
 * Checks CardBindingManager with a binding DAO and a device API built as Proxy objects over
 * in-memory state. Bound ids go into a map keyed by widget code, and the visible devices come from
 * a list that the test sets.
 */
package app.core

import android.app.Application
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The devices a quick-app card shows: its bound ids, in bound order, that are visible. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardBindingManagerTest {
    private val bindings = mutableMapOf<String, List<String>>()
    private var visible = listOf<Device>()

    /**
     * save accepts either a list of ids or a single id and stores a list either way; find returns
     * null for an unknown widget code.
     */
    private val dao = Proxy.newProxyInstance(
        CardsBindingDao::class.java.classLoader, arrayOf(CardsBindingDao::class.java)
    ) { _, method, args ->
        when (method.name) {
            "save" -> { bindings[args[0] as String] = (args[1] as? List<*>)?.map { it as String } ?: listOf(args[1] as String); null }
            "find" -> bindings[args[0] as String]
            else -> null
        }
    } as CardsBindingDao

    private val devices = Proxy.newProxyInstance(
        QuickCardDeviceApi::class.java.classLoader, arrayOf(QuickCardDeviceApi::class.java)
    ) { _, method, _ -> if (method.name == "getAllDevices") visible else null } as QuickCardDeviceApi

    private fun device(id: String): Device = DeviceInfo(id)

    @Test
    fun keepsBoundOrderAndDropsDevicesThatAreNotVisible() {
        // A DevicesStore that answers null to every call, which is enough for DeviceLocalDao here.
        val store = Proxy.newProxyInstance(
            DevicesStore::class.java.classLoader, arrayOf(DevicesStore::class.java)) { _, _, _ -> null } as DevicesStore
        val manager = CardBindingManager(dao, DeviceLocalDao(store), devices)
        visible = listOf(device("a"), device("b"), device("c"))
        manager.bindMultipleDevices(listOf("c", "x", "a"), "38&1&1")
        // x is bound but not visible, so it is dropped. c stays ahead of a, as bound, although the
        // visible order is a, b, c.
        assertEquals(listOf("c", "a"), manager.getDevicesForCard("38&1&1").map { it.myDeviceId })
        assertEquals(emptyList<Device>(), manager.getDevicesForCard("38&2&1"))
    }
}
