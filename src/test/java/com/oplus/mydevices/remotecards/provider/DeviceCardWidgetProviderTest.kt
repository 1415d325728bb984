/*
 * Calls DeviceCardWidgetProvider's methods as the launcher would, then reads which activity the
 * Robolectric application was asked to start. setUp builds RemoteCardsAction and
 * CardEventDispatcher around a CardsManagerApi that lists the watch as visible and a binding DAO
 * that maps only 100&5&0 to watch-1. It registers the Context, the action and the dispatcher in
 * Koin for the provider to look up, and tearDown stops Koin. Each call creates a new provider
 * under the launcher_cards authority. The clock advance in setUp keeps a test's first tap from
 * being dropped as too quick.
 */
package com.oplus.mydevices.remotecards.provider

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.core.CardEventDispatcher
import app.core.CardRepository
import app.core.CardSettingsStore
import app.core.CardsBindingDao
import app.core.CardsBindingManager
import app.core.CardsManagerApi
import app.core.SmartHomeManagerApi
import app.core.DeviceRepository
import app.core.OpDeviceSdkApi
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

/** The launcher card's calls: a tap opens the bound device's panel; a TV card may start outside apps, not this app's private screens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceCardWidgetProviderTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Its id matches what the binding DAO returns, so a tap on 100&5&0 resolves to this device.
     */
    private val watch = DeviceInfo("watch-1", name = "Watch", packageName = "com.example.watch", type = DeviceType.WATCH)
    private val authority = "com.oplus.mydevices.authority.launcher_cards"

    private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>) -> Any? = { _, _ -> null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args -> answer(m.name, args ?: emptyArray()) } as T

    @Before
    fun setUp() {
        // getVisibleDevices lists the watch; any other call returns null.
        val cards = fake<CardsManagerApi> { name, _ -> if (name == "getVisibleDevices") listOf(watch) else null }
        val action = RemoteCardsAction(
            CardRepository(cards),
            null,
            DevicesRepositoryUsecase(fake<DeviceRepository>()),
            CardsBindingManager(fake<CardsBindingDao> { name, args -> if (name == "get" && args[0] == "100&5&0") "watch-1" else null }),
            CoroutineScope(Dispatchers.Unconfined),
            fake<CardSettingsStore>()
        )
        // The dispatcher shares the same cards instance as the action.
        val dispatcher = CardEventDispatcher(fake<SmartHomeManagerApi>(), cards, fake<OpDeviceSdkApi>())
        startKoin { modules(module { single<Context> { app }; single { action }; single { dispatcher } }) }
        // A tap within 300 ms of the last one is dropped; the device clock is long past its start.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * The method's arguments travel in extras; the arg string is null.
     */
    private fun call(method: String, extras: Bundle) {
        val provider = Robolectric.setupContentProvider(DeviceCardWidgetProvider::class.java, authority)
        provider.call(authority, method, null, extras)
    }

    @Test
    fun aTapOpensTheBoundDevicesPanel() {
        // widgetCode names the tapped card, and 100&5&0 is the one code the DAO binds.
        call("com.oplus.mydevices.startPanel", Bundle().apply { putString("widgetCode", "100&5&0") })
        val started = shadowOf(app).nextStartedActivity
        assertEquals("com.oplus.mydevices.ACTION_DEVICE_DETAILED_PANEL", started.action)
        // The panel is opened for the bound device, watch-1.
        assertEquals("watch-1", started.getStringExtra("device_id"))
    }

    @Test
    fun aTvCardStartsOutsideAppsButNotPrivateScreens() {
        // An explicit intent for an activity class inside this app's own package.
        val own = Intent().setComponent(ComponentName(app, "com.oplus.mydevices.deviceui.devicecard.support.FunctionIntroActivity"))
        call(DeviceCardWidgetProvider.METHOD_TV_CALL_START_ACTIVITY, Bundle().apply { putParcelable("tvIntent", own) })
        // No activity is started for it.
        assertNull(shadowOf(app).nextStartedActivity)

        // An implicit intent for another package that also asks to grant read access to its data.
        val outside = Intent("com.example.tv.PLAY").setPackage("com.example.tv").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        call(DeviceCardWidgetProvider.METHOD_TV_CALL_START_ACTIVITY, Bundle().apply { putParcelable("tvIntent", outside) })
        // nextStartedActivity removes and returns the oldest queued start, and the refused intent
        // above queued none.
        val started = shadowOf(app).nextStartedActivity
        assertEquals("com.example.tv.PLAY", started.action)
        // The card may not hand this app's URI grants on.
        assertEquals(0, started.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}
