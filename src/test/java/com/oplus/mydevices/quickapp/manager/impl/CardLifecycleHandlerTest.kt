/*
 * Drives CardLifecycleHandler as two cards show and then hide the same device, and checks the
 * ordered log of process-flag, resume and pause calls it makes. The handler is built from real
 * CardBindingManager, CardDeviceMappingHandler and use-case objects that wrap reflection proxies.
 * Only the repository's resume and pause calls and the process manager's setProcessFlag write to
 * the shared calls list. The assertion therefore sees exactly those calls, in the order the
 * handler makes them.
 */
package com.oplus.mydevices.quickapp.manager.impl

import android.app.Application
import app.core.CardBindingManager
import app.core.CardDeviceMappingHandler
import app.core.CardsBindingDao
import app.core.Device
import app.core.DeviceLocalDao
import app.core.DeviceRepository
import app.core.DevicesStore
import app.core.PairedDeviceStore
import app.core.ProcessManager
import app.core.PairedDeviceUsecase
import app.core.QuickCardDeviceApi
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.usecase.DevicesRepositoryUsecase
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The quick-app cards' show and hide: the card process stays flagged while any card shows, and a
 * device is paused only when no card still shows it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardLifecycleHandlerTest {
    /**
     * The ordered log that both proxies append to. Its contents are the only thing the test
     * asserts.
     */
    private val calls = mutableListOf<String>()

    /**
     * Builds an object that implements interface T and passes every method call, by name with its
     * arguments, to answer. A call with no arguments gets an empty array. Whatever answer returns
     * becomes the call's result.
     */
    private inline fun <reified T> fake(noinline answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args ->
            answer(m.name, args ?: emptyArray())
        } as T

    /**
     * The single device d1. Both the repository's getAllDevices and QuickCardDeviceApi return it,
     * so both layers report the same devices.
     */
    private val devices: List<Device> = listOf(DeviceInfo("d1"))

    private fun handler(): CardLifecycleHandler {
        // Logs resume with its three arguments and pause with its two, in the exact format the
        // expected list uses. getAllDevices answers with devices, and any other method returns
        // Unit.
        val repository = fake<DeviceRepository> { name, args ->
            when (name) {
                "getAllDevices" -> devices
                "resumeDevices" -> { calls += "resume ${args[0]} ${args[1]} ${args[2]}"; Unit }
                "pauseDevices" -> { calls += "pause ${args[0]} ${args[1]}"; Unit }
                else -> Unit
            }
        }
        val process = fake<ProcessManager> { name, args ->
            if (name == "setProcessFlag") calls += "flag ${args[0]} ${args[1]}"
            Unit
        }
        // The binding DAO and the store return null for every call. Only
        // QuickCardDeviceApi.getAllDevices gives an answer.
        val binding = CardBindingManager(
            fake<CardsBindingDao> { _, _ -> null },
            DeviceLocalDao(fake<DevicesStore> { _, _ -> null }),
            fake<QuickCardDeviceApi> { name, _ -> if (name == "getAllDevices") devices else null }
        )
        return CardLifecycleHandler(
            binding, CardDeviceMappingHandler(), DevicesRepositoryUsecase(repository),
            PairedDeviceUsecase(fake<PairedDeviceStore> { _, _ -> Unit }), null, process
        )
    }

    @Test
    fun processFlagFollowsTheFirstAndLastCardAndSharedDevicesStayResumed() = runBlocking {
        val handler = handler()
        // Expected trace: the first show sets the flag and resumes d1, and the second show resumes
        // d1 again without setting the flag. The first hide logs nothing because the other card
        // still shows d1. The last hide clears the flag and pauses d1.
        handler.handleCardShow("38&1&2", CardHost.LAUNCHER, listOf("d1"))
        handler.handleCardShow("38&2&2", CardHost.LAUNCHER, listOf("d1"))
        handler.handleCardHide("38&1&2", listOf("d1"))
        handler.handleCardHide("38&2&2", listOf("d1"))
        assertEquals(
            listOf(
                "flag 4 true", "resume [d1] 1 2",
                "resume [d1] 2 2",
                "flag 4 false", "pause [d1] 0"
            ),
            calls
        )
    }
}
