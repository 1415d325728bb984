/*
 * Checks two behaviours of HiddenCardsEditViewModel: hiding and showing device cards, and working
 * out which devices left a list. A settings fake and a statistics proxy write into one shared
 * `calls` list, so a single assertion checks both what was stored and what was reported, in order.
 * The device repository is a proxy that throws on any call.
 */
package com.oplus.mydevices.deviceui.edit

import android.app.Application
import app.core.DeviceVisibilityManager
import app.core.SettingsRepositoryApi
import com.heytap.mydevices.statistics.ports.HomeCardStatistics
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HiddenCardsEditViewModelTest {

    /**
     * Shared, ordered log of settings writes and statistics calls. JUnit makes a new instance for
     * each test, so the list starts empty every time.
     */
    private val calls = mutableListOf<String>()

    /**
     * Only hideDevice and showDevices record anything. The rest return empty or neutral answers so
     * the view model can run.
     */
    private val settings = object : SettingsRepositoryApi {
        override fun addListener(listener: SettingsRepositoryApi.Listener) {}
        override fun removeListener(listener: SettingsRepositoryApi.Listener) {}
        override fun orderList(): List<String?> = emptyList()
        override fun getHideIds(): List<String> = emptyList()
        override fun saveOrderList(deviceIds: List<String>) {}
        override fun removeSpecificOrder(deviceId: String) {}
        override fun hideDevice(hideIds: List<String>) { calls += "hide:$hideIds" }
        override fun showDevices(showIds: List<String>) { calls += "show:$showIds" }
        override fun isHidden(deviceId: String): Boolean = false
        override fun onHideDeviceIdsChanged(hideIds: List<String>) {}
    }

    /**
     * Dynamic proxy that records the name of every statistics method called and returns null.
     */
    private val statistics = Proxy.newProxyInstance(
        HomeCardStatistics::class.java.classLoader, arrayOf(HomeCardStatistics::class.java)
    ) { _, method, _ -> calls += method.name; null } as HomeCardStatistics

    @Test
    fun hidingAndShowingCardsStoresTheIdsAndReportsEachCard() {
        val model = HiddenCardsEditViewModel(devicesRepositoryUseCase(), DeviceVisibilityManager(settings), statistics)
        val devices = listOf(DeviceInfo("a"), DeviceInfo("b"))

        // Hiding both devices stores their ids in one call ("hide:[a, b]") and then reports
        // removeCard once for each device.
        model.updateShowState(devices, isShow = false)
        // Showing only the first device stores "show:[a]" and reports addHasRemovedCard once.
        model.updateShowState(devices.take(1), isShow = true)

        assertEquals(
            listOf("hide:[a, b]", "removeCard", "removeCard", "show:[a]", "addHasRemovedCard"),
            calls
        )
    }

    /** On a new device list the editor removes the switches of the devices that left it, and only those. */
    @Test
    fun aDeviceThatLeftTheListLosesOnlyItsOwnSwitch() {
        val model = HiddenCardsEditViewModel(devicesRepositoryUseCase(), DeviceVisibilityManager(settings), statistics)
        val last = listOf(DeviceInfo("a"), DeviceInfo("b"))
        // Trace: the last list is [a, b] and the new one is [a, c]. Only b is in the last list but
        // not the new one, so only "b" comes back. c is new and a stayed, so neither is returned.
        assertEquals(listOf("b"), model.mergeDeviceIds(last, listOf(DeviceInfo("a"), DeviceInfo("c"))))
    }

    /**
     * Any call that reaches this repository throws UnsupportedOperationException, carrying the
     * method's name.
     */
    private fun devicesRepositoryUseCase() =
        com.oplus.mydevices.usecase.DevicesRepositoryUsecase(
            Proxy.newProxyInstance(
                app.core.DeviceRepository::class.java.classLoader, arrayOf(app.core.DeviceRepository::class.java)
            ) { _, method, _ -> throw UnsupportedOperationException(method.name) } as app.core.DeviceRepository
        )
}
