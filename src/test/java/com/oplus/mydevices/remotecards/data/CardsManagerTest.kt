/*
 * Drives CardsManager through a replaying device flow and its callbacks, then waits on the card
 * list it publishes. The DeviceRepository proxy logs every method name and returns the devices
 * flow for observeDevices. The ProductManagerApi proxy also logs; for getCardData it records the
 * device ids and spec and keeps the error callback, so a test can fail the model load itself.
 * After create and an emission, tests poll the card flow, cardInfoListState or the call log with a
 * five-second timeout, because the manager works on its own threads. tearDown calls release, which
 * the last test checks ends the manager's pool threads.
 */
package com.oplus.mydevices.remotecards.data

import android.app.Application
import app.core.CardsDataSource
import app.core.LanguageUsecase
import app.core.Device
import app.core.DeviceAppConfigManagerApi
import app.core.DeviceEventSource
import app.core.DeviceRepository
import app.core.DeviceVisibilityManager
import app.core.PackageAllowChecker
import app.core.ProductManagerApi
import app.core.LanguageRepositoryApi
import app.core.SettingsRepositoryApi
import com.oplus.mydevices.CardsApplication
import com.oplus.mydevices.domain.entities.cards.CardInfo
import com.oplus.mydevices.domain.entities.cards.DataResult
import com.oplus.mydevices.domain.entities.config.RefreshParam
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.exception.DeviceStateException
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.domain.entities.uidata.UiState
import com.oplus.mydevices.usecase.DevicesRepositoryUsecase
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The launcher cards follow the device list: a new device gets a loading card, a failed model load an error card, a gone device loses its cards; a network coming back reloads failed devices. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardsManagerTest {
    /**
     * replay = 1 hands the latest list to the manager whenever it starts collecting, even if it
     * was emitted first.
     */
    private val devices = MutableSharedFlow<DataResult<List<Device>>>(replay = 1)
    /**
     * Each getCardData request, recorded as its device ids paired with its spec.
     */
    private val requests = mutableListOf<Pair<List<String>, CardSpec>>()
    /**
     * Volatile because it is written from whichever thread calls getCardData and read by the test
     * thread in await.
     */
    @Volatile private var onError: ((List<Device>, Int, String) -> Unit)? = null
    /**
     * A CopyOnWriteArrayList, because the proxies append from the manager's threads while the test
     * thread iterates it in await.
     */
    private val calls = CopyOnWriteArrayList<String>()

    private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>) -> Any? = { _, _ -> null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args -> answer(m.name, args ?: emptyArray()) } as T

    /**
     * getCardData's arguments arrive as Any?, so they are cast unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    private val manager = CardsManager(
        DevicesRepositoryUsecase(fake<DeviceRepository> { name, _ -> calls += name; if (name == "observeDevices") devices else null }),
        CardsDataSource(fake<ProductManagerApi> { name, args ->
            calls += name
            // For getCardData, argument 0 is the device list, 1 is the spec and 3 is the error
            // callback taking devices, a code and a message.
            if (name == "getCardData") {
                requests += (args[0] as List<Device>).map { it.myDeviceId } to args[1] as CardSpec
                onError = args[3] as (List<Device>, Int, String) -> Unit
            }
            null
        }),
        DeviceVisibilityManager(fake<SettingsRepositoryApi> { name, _ -> if (name == "isHidden") false else null }),
        LanguageUsecase(fake<LanguageRepositoryApi>()),
        fake<DeviceEventSource>(),
        PackageAllowChecker(fake<DeviceAppConfigManagerApi> { _, _ -> false })
    )

    @After
    fun tearDown() {
        manager.release()
    }

    /**
     * Blocks until the card-list flow emits a list that passes test. withTimeout throws if none
     * does within 5000 ms.
     */
    private fun awaitCards(test: (List<CardInfo>) -> Boolean): List<CardInfo> = runBlocking {
        withTimeout(5000) { manager.getCardInfoListFlow().first(test) }
    }

    /**
     * Checks done every 10 ms and fails with a timeout after 5 s.
     */
    private fun await(done: () -> Boolean) = runBlocking { withTimeout(5000) { while (!done()) delay(10) } }

    @Test
    fun cardsFollowTheDevices() {
        // Every test calls CardsApplication.setup with the Robolectric application before create.
        CardsApplication.setup(RuntimeEnvironment.getApplication())
        val watch = DeviceInfo("watch-1", name = "Watch", productId = "p1")
        manager.create()
        runBlocking { devices.emit(DataResult.Success(listOf(watch))) }

        // A first device list builds small cards; the model is not cached yet, so it is asked for.
        val loading = awaitCards { it.any { card -> card.id == "watch-1" } }
        // The first list holding watch-1 must contain only that card, loading and small.
        assertEquals(UiState.LOADING, loading.single().state)
        assertEquals(CardSpec.SMALL, loading.single().spec)
        // The model may be requested after the card appears, so the test waits for the callback to
        // be captured before reading requests.
        await { onError != null }
        assertEquals(listOf(listOf("watch-1") to CardSpec.SMALL), requests)

        // A failed model load turns the card into an error card.
        onError!!.invoke(listOf(watch), 500, "no model")
        awaitCards { it.singleOrNull()?.state == UiState.ERROR }

        // A device that leaves the list takes its cards along.
        runBlocking { devices.emit(DataResult.Success(emptyList())) }
        awaitCards { it.isEmpty() }
    }

    @Test
    fun networkBackReloadsFailedDevices() {
        CardsApplication.setup(RuntimeEnvironment.getApplication())
        manager.create()
        // An error result instead of a device list leaves the card list empty.
        runBlocking { devices.emit(DataResult.Error(DeviceStateException(1))) }
        awaitCards { it.isEmpty() }

        // The network comes back after a failed device load: the white list is updated and the
        // devices are loaded again (once at create, once now).
        manager.onNetworkChanged(RefreshParam(0, 0, "", 1f, 0, isNetworkConnected = true))
        await { calls.count { it == "refreshAllDevices" } == 2 && "updateWhiteList" in calls }
    }

    @Test
    fun hidingADeviceEmitsItsCardHidden() {
        CardsApplication.setup(RuntimeEnvironment.getApplication())
        manager.create()
        runBlocking { devices.emit(DataResult.Success(listOf(DeviceInfo("watch-1", name = "Watch", productId = "p1")))) }
        // Each emitted list is stored as copies, so a snapshot keeps the isShow value it had when
        // emitted even if the same objects change later.
        val states = CopyOnWriteArrayList<List<CardInfo>>()
        // Collects on Dispatchers.IO so the test thread stays free to poll. The job is cancelled
        // at the end.
        val job = CoroutineScope(Dispatchers.IO).launch {
            manager.cardInfoListState.filterNotNull().collect { list -> states += list.map { it.copy() } }
        }
        await { states.lastOrNull()?.singleOrNull()?.isShow == true }

        // Hiding watch-1 must produce a later snapshot whose single card has isShow false.
        manager.onShowStateChanged(listOf("watch-1"), false)
        await { states.last().singleOrNull()?.isShow == false }
        job.cancel()
    }

    @Test
    fun releaseEndsTheWorkerThread() {
        CardsApplication.setup(RuntimeEnvironment.getApplication())
        // Threads alive before create, so only threads started afterwards are examined.
        val before = Thread.getAllStackTraces().keys
        manager.create()
        runBlocking { devices.emit(DataResult.Success(listOf(DeviceInfo("watch-1", name = "Watch", productId = "p1")))) }
        awaitCards { it.isNotEmpty() }
        // Threads named pool-, the naming of Executors' default thread factory, that appeared
        // after create.
        val started = Thread.getAllStackTraces().keys.filter { it !in before && it.name.startsWith("pool-") }

        manager.release()
        // Waits up to 5 s for each thread. The assertion needs at least one such thread and none
        // still alive.
        started.forEach { it.join(5000) }
        assertTrue(started.isNotEmpty() && started.none { it.isAlive })
    }
}
