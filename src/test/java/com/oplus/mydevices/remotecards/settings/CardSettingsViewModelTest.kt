/*
 * Drives CardSettingsViewModel under Robolectric with collaborators built as dynamic proxies, so
 * only the answers scripted here reach it. setUp starts Koin and runs CardsApplication.setup. It
 * then passes one CardsManagerApi proxy to both the RemoteCardsAction and the view model, so both
 * see the same device and card instances. The binding dao proxy supplies the widget's bound device
 * and records each save. The first test polls those records through await while draining the main
 * looper.
 */
package com.oplus.mydevices.remotecards.settings

import android.app.Application
import android.content.Context
import android.os.Looper
import app.core.CardRepository
import app.core.CardSettingsStore
import app.core.CardsBindingDao
import app.core.CardsBindingManager
import app.core.CardsDataSource
import app.core.CardsManagerApi
import app.core.DeviceRepository
import app.core.DeviceVisibilityManager
import app.core.ProductManagerApi
import app.core.SettingsRepositoryApi
import com.oplus.mydevices.CardsApplication
import com.oplus.mydevices.domain.entities.cards.CardInfo
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.remotecards.data.RemoteCardsAction
import com.oplus.mydevices.usecase.DevicesRepositoryUsecase
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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

/** The card settings sheet: it opens on the widget's bound device and its card of the widget's spec, and saving binds the chosen device. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardSettingsViewModelTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val watch = DeviceInfo("watch-1", name = "Watch", type = DeviceType.WATCH)
    private val headset = DeviceInfo("bt-1", name = "Headset", type = DeviceType.BTDEVICE)
    /**
     * Pairs of widget code and device id recorded by the dao's save. Both the save answer and the
     * polling check touch it only under its own lock.
     */
    private val saved = mutableListOf<Pair<String, String>>()
    /**
     * Order matters: the tests pick cards[0] (watch SMALL) and cards[1] (watch LARGE) by index,
     * and the bt-1 LARGE card is never an expected result.
     */
    private val cards = listOf(
        CardInfo("watch-1", null, true, CardSpec.SMALL),
        CardInfo("watch-1", null, true, CardSpec.LARGE),
        CardInfo("bt-1", null, true, CardSpec.LARGE)
    )

    /**
     * Builds a java.lang.reflect.Proxy for interface T that hands each call's method name and
     * arguments to answer. Proxy passes null for no-argument calls, and that null becomes an empty
     * array here. A null answer for a method with a primitive return type fails on unboxing, so
     * such methods need a real value, as the SettingsRepositoryApi proxy gives with false.
     */
    private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>) -> Any? = { _, _ -> null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args -> answer(m.name, args ?: emptyArray()) } as T

    private lateinit var viewModel: CardSettingsViewModel

    @Before
    fun setUp() {
        startKoin { modules(module { single<Context> { app } }) }
        CardsApplication.setup(app)
        // getCardInfoListFlow returns a new MutableSharedFlow with no replay that nothing emits
        // into, so any collector of it receives nothing.
        val cardsManager = fake<CardsManagerApi> { name, _ ->
            when (name) {
                "getVisibleDevices" -> listOf(watch, headset)
                "getCardInfoListCache" -> cards
                "getCardInfoListFlow" -> MutableSharedFlow<List<CardInfo>>()
                else -> null
            }
        }
        val dao = fake<CardsBindingDao> { name, args ->
            when {
                // Only the key "54&5&0" is bound (to the watch); a lookup for any other widget
                // code returns null.
                name == "get" && args[0] == "54&5&0" -> "watch-1"
                name == "save" -> { synchronized(saved) { saved += args[0] as String to args[1] as String }; null }
                else -> null
            }
        }
        // Dispatchers.Unconfined starts coroutines launched in this scope on the calling thread,
        // and they run there until their first suspension.
        val action = RemoteCardsAction(
            CardRepository(cardsManager), null, DevicesRepositoryUsecase(fake<DeviceRepository>()),
            CardsBindingManager(dao), CoroutineScope(Dispatchers.Unconfined), fake<CardSettingsStore>()
        )
        viewModel = CardSettingsViewModel(
            DevicesRepositoryUsecase(fake<DeviceRepository>()), action, CardsDataSource(fake<ProductManagerApi>()),
            CardRepository(cardsManager), DeviceVisibilityManager(fake<SettingsRepositoryApi> { _, _ -> false })
        )
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Polls done for up to 5000 ms, running every task queued on Robolectric's paused main looper
     * before each 10 ms sleep. On timeout it returns quietly and the next assertion reports the
     * failure.
     */
    private fun await(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun theSheetOpensOnTheBoundDeviceAndSavingBindsTheChosenOne() {
        // The dao maps this code to "watch-1", so once loading finishes the selected device is the
        // watch instance returned by getVisibleDevices.
        viewModel.initWidgetCode("54&5&0")
        await { viewModel.selectedDevice.value != null }
        assertSame(watch, viewModel.selectedDevice.value)
        // A 54 card is a small card: the watch's small card is shown.
        assertSame(cards[0], viewModel.findCardInfo(cards))

        viewModel.selectCard(headset)
        // The save reaches the dao's save through RemoteCardsAction and CardsBindingManager; the
        // locked poll below waits for it to land.
        viewModel.saveCardBind(headset)
        await { synchronized(saved) { saved.isNotEmpty() } }
        assertEquals(listOf("54&5&0" to "bt-1"), saved)
    }

    @Test
    fun aBluetoothDeviceHasOnlySmallCards() {
        // State is set directly, with no initWidgetCode call, so no dao lookup happens and
        // findCardInfo works from these values alone.
        viewModel.widgetCode.value = "56&5&0"
        viewModel.selectedDevice.value = headset
        // With this code the headset gets no card even though cards holds a LARGE card for bt-1,
        // while the watch gets its LARGE card, cards[1].
        assertNull(viewModel.findCardInfo(cards))
        viewModel.selectedDevice.value = watch
        assertSame(cards[1], viewModel.findCardInfo(cards))
    }
}
