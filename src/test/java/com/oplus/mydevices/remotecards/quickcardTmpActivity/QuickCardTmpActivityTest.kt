/*
 * Launches QuickCardTmpActivity through Robolectric with card extras and checks the intent it
 * starts and that it finishes itself. setUp wires RemoteCardsAction to a CardsManagerApi that
 * lists the watch as visible and to the card bindings. It registers the Context and the action in
 * Koin for the activity to look up, and tearDown stops Koin. click builds the intent from the
 * given extras and takes the activity only through create, so the assertions see what onCreate
 * alone does.
 */
package com.oplus.mydevices.remotecards.quickcardTmpActivity

import android.app.Application
import android.content.Context
import android.content.Intent
import app.core.CardRepository
import app.core.CardSettingsStore
import app.core.CardsBindingDao
import app.core.CardsBindingManager
import app.core.CardsManagerApi
import app.core.DeviceRepository
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.remotecards.data.RemoteCardsAction
import com.oplus.mydevices.usecase.DevicesRepositoryUsecase
import java.lang.reflect.Proxy
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

/** A click on a launcher card opens the details panel of the device bound to it, then the trampoline closes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QuickCardTmpActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Its package name, name and id are what the started intent must carry.
     */
    private val watch = DeviceInfo("watch-1", name = "Watch", packageName = "com.example.watch", type = DeviceType.WATCH)

    /**
     * By default every call returns null.
     */
    private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>) -> Any? = { _, _ -> null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args -> answer(m.name, args ?: emptyArray()) } as T

    @Before
    fun setUp() {
        // Only the card "100&5&0" is bound, to the watch.
        val bindings = CardsBindingManager(fake<CardsBindingDao> { name, args -> if (name == "get" && args[0] == "100&5&0") "watch-1" else null })
        val action = RemoteCardsAction(
            CardRepository(fake<CardsManagerApi> { name, _ -> if (name == "getVisibleDevices") listOf(watch) else null }),
            null,
            DevicesRepositoryUsecase(fake<DeviceRepository>()),
            bindings,
            CoroutineScope(Dispatchers.Unconfined),
            fake<CardSettingsStore>()
        )
        startKoin { modules(module { single<Context> { app }; single { action } }) }
        // Clicks within 300 ms of the clock's start count as too quick; the device clock is long past that.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Each call builds a new activity. Its isFinishing after create shows whether it closed
     * itself.
     */
    private fun click(extras: Intent.() -> Unit): QuickCardTmpActivity {
        val intent = Intent(app, QuickCardTmpActivity::class.java).apply(extras)
        return Robolectric.buildActivity(QuickCardTmpActivity::class.java, intent).create().get()
    }

    @Test
    fun theBoundDeviceOpensItsPanel() {
        // Without CARD_SESSION the code is built from cardType, cardId and hostId.
        val activity = click { putExtra("cardType", 100); putExtra("cardId", "5") }
        val started = shadowOf(app).nextStartedActivity
        assertEquals("com.oplus.mydevices.ACTION_DEVICE_DETAILED_PANEL", started.action)
        // The intent targets the device's own package, com.example.watch.
        assertEquals("com.example.watch", started.`package`)
        assertEquals("watch-1", started.getStringExtra("device_id"))
        assertEquals("Watch", started.getStringExtra("device_title"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aCardBoundToNoDeviceOpensNothing() {
        // CARD_SESSION gives the code directly. 100&6&0 has no binding, so get returns null.
        val activity = click { putExtra("CARD_SESSION", "100&6&0") }
        assertNull(shadowOf(app).nextStartedActivity)
        // The activity finishes even when nothing is opened.
        assertTrue(activity.isFinishing)
    }
}
