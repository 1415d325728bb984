/*
 * Checks that DeviceChangeHandler notifies the content URI of a card recorded as showing no
 * device, once the device list reports an added device. The QuickCardDeviceApi proxy answers
 * getUpdateEventFlow with a replaying flow that already holds one update adding d1. An Unconfined
 * scope runs the handler's work on the calling thread, so the assertion can read the shadow
 * resolver's notified URIs right after onObservingStateChanged returns. Koin supplies the Context,
 * and tearDown stops Koin so the next test can start it again.
 */
package com.oplus.mydevices.quickapp.manager.impl

import android.app.Application
import android.content.Context
import app.core.CardBindingManager
import app.core.CardDeviceMappingHandler
import app.core.CardNotificationManager
import app.core.CardsBindingDao
import app.core.DeviceLocalDao
import app.core.DevicesStore
import app.core.QuickCardDeviceApi
import com.oplus.mydevices.domain.entities.cards.QuickCardUpdateEvent
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.quickapp.manager.InitialDeviceReadyTracker
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A quick card that answered "no device" is refreshed once a device shows up. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceChangeHandlerTest {

    /**
     * Proxy of interface T that answers each call by its method name alone and ignores the
     * arguments.
     */
    private inline fun <reified T> fake(noinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ ->
            answer(m.name)
        } as T

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun addedDeviceRefreshesTheCardThatShowedNoDevice() {
        val context: Context = RuntimeEnvironment.getApplication()
        // Registers the application Context in Koin for code that looks it up there.
        startKoin { modules(module { single<Context> { context } }) }
        val updates = MutableSharedFlow<QuickCardUpdateEvent>(replay = 1)
        // With replay = 1 the emission is kept for a collector that subscribes later; with no
        // replay and no subscriber, tryEmit would drop it.
        updates.tryEmit(QuickCardUpdateEvent(emptyList(), addedIds = listOf("d1")))
        val devices = fake<QuickCardDeviceApi> { name ->
            when (name) {
                "getAllDevices" -> listOf(DeviceInfo("d1"))
                "getUpdateEventFlow" -> updates
                else -> null
            }
        }
        val mapping = CardDeviceMappingHandler()
        // Recorded before the handler starts, this card code is the one that should be refreshed.
        mapping.recordNoDeviceCard("10000460&1&2")
        // The tracker is already marked ready when the handler receives it.
        val tracker = InitialDeviceReadyTracker().apply { markReady() }
        val binding = CardBindingManager(
            fake<CardsBindingDao> { null }, DeviceLocalDao(fake<DevicesStore> { null }), devices
        )
        DeviceChangeHandler(
            devices, CardNotificationManager(), mapping, binding, tracker, CoroutineScope(Dispatchers.Unconfined)
        ).onObservingStateChanged(true)

        // The card code is URL-encoded in the path: each & becomes %26, so 10000460&1&2 appears as
        // 10000460%261%262. Exactly one notification is expected.
        assertEquals(
            listOf("content://com.oplus.mydevices.authority.quickappcards/10000460%261%262"),
            shadowOf(context.contentResolver).notifiedUris.map { it.uri.toString() }
        )
    }
}
