/*
 * Runs DeviceQuickAppCardWidgetProvider as a Robolectric content provider. It checks which card
 * lifecycle calls reach a CardLifecycleListener, and which paths openFile serves. setUp builds
 * QuickAppCardAction and QuickCardsController around a binding DAO whose find answers only for
 * 10000460&1&1. It then puts the Context, the action and the controller in Koin for the provider
 * to look up, and tearDown stops Koin. The listener appends each onCard call with its arguments to
 * lifecycle, which the first test compares; the second test writes files under cacheDir and checks
 * openFile's results.
 */
package com.oplus.mydevices.quickapp.provider

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Bundle
import app.core.CardBindingManager
import app.core.CardDeviceMapping
import app.core.CardLifecycleListener
import app.core.CardNotificationManager
import app.core.CardSettingsStore
import app.core.CardsBindingDao
import app.core.ControllerRegistry
import app.core.DeviceDataProvider
import app.core.DeviceLocalDao
import app.core.DevicesStore
import app.core.QuickCardDeviceApi
import app.core.QuickCardsController
import com.oplus.mydevices.quickapp.action.QuickAppCardAction
import com.oplus.mydevices.quickapp.manager.CardDataManager
import com.oplus.mydevices.quickapp.manager.InitialDeviceReadyTracker
import java.io.File
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import org.robolectric.annotation.Config

/** The quick-app card provider: a real card's show and destroy reach the card lifecycle with its devices, a preview card's do not; icons are served from the icon folder only. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceQuickAppCardWidgetProviderTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val authority = "com.oplus.mydevices.authority.quickappcards"
    /**
     * One entry per listener call whose name starts with onCard, in the form "name arg1 arg2".
     */
    private val lifecycle = mutableListOf<String>()
    private lateinit var action: QuickAppCardAction

    /**
     * By default every call returns null.
     */
    private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>) -> Any? = { _, _ -> null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args ->
            answer(m.name, args ?: emptyArray())
        } as T

    @Before
    fun setUp() {
        // Only this card code has bound devices; find returns null for any other code.
        val bound = mapOf("10000460&1&1" to listOf("a", "b"))
        val bindings = CardBindingManager(
            fake<CardsBindingDao> { name, args -> if (name == "find") bound[args[0]] else null },
            DeviceLocalDao(fake<DevicesStore>()),
            fake<QuickCardDeviceApi> { name, _ -> if (name == "getAllDevices") emptyList<Any>() else null }
        )
        // Returns null for every call. The same instance goes to both CardDataManager and
        // QuickAppCardAction.
        val mapping = fake<CardDeviceMapping>()
        val cardData = CardDataManager(
            bindings, fake<DeviceDataProvider>(), fake<CardSettingsStore> { name, _ -> if (name == "getBoolean") false else null },
            InitialDeviceReadyTracker(), mapping
        )
        action = QuickAppCardAction(
            bindings, cardData, CardNotificationManager(), ControllerRegistry(emptyList<Any>()), mapping,
            CoroutineScope(Dispatchers.Unconfined)
        )
        val listener = fake<CardLifecycleListener> { name, args ->
            if (name.startsWith("onCard")) lifecycle += "$name ${args.joinToString(" ")}"
            null
        }
        // Koin holds the Context, the action and a controller wired to the logging listener.
        startKoin { modules(module { single<Context> { app }; single { action }; single { QuickCardsController(listener) } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Each call creates and attaches a new provider under the quickappcards authority.
     */
    private fun provider() = Robolectric.setupContentProvider(DeviceQuickAppCardWidgetProvider::class.java, authority)

    @Test
    fun aShownCardReportsItsDevicesAndAPreviewCardDoesNot() {
        val provider = provider()
        provider.call(DeviceQuickAppCardWidgetProvider.METHOD_ON_CARD_SHOW, "10000460&1&1", Bundle())
        provider.call(DeviceQuickAppCardWidgetProvider.METHOD_ON_CARD_DESTROY, "10000460&1&1", null)
        // Show and destroy each reach the listener with the card code and its bound devices a and
        // b.
        assertEquals(listOf("onCardShow 10000460&1&1 [a, b]", "onCardDestroy 10000460&1&1 [a, b]"), lifecycle)

        // The settings screen's preview card lives only in the temporary registry.
        action.createTmpCard("10000460&1&99", listOf("c"))
        // After createTmpCard, showing and hiding the preview code add nothing, so lifecycle keeps
        // its two entries.
        provider.call(DeviceQuickAppCardWidgetProvider.METHOD_ON_CARD_SHOW, "10000460&1&99", Bundle())
        provider.call(DeviceQuickAppCardWidgetProvider.METHOD_ON_CARD_HIDE, "10000460&1&99", null)
        assertEquals(2, lifecycle.size)
    }

    @Test
    fun iconsComeOnlyFromTheIconFolder() {
        val provider = provider()
        // Files in cacheDir/device_image are served under the file name taken from the URI path.
        val icons = File(app.cacheDir, "device_image").apply { mkdirs() }
        File(icons, "watch.png").writeBytes(byteArrayOf(1, 2, 3))
        // A file next to the icon folder, reachable only by stepping out of it.
        File(app.cacheDir, "secret.txt").writeText("x")

        // watch.png lies inside the folder, so it opens.
        assertNotNull(provider.openFile(Uri.parse("content://$authority/watch.png"), "r"))
        assertNull(provider.openFile(Uri.parse("content://$authority/missing.png"), "r"))
        // %2F decodes to /, giving the path ../secret.txt. That path leaves the folder, so
        // openFile returns null, as it does for a missing file and for a bare "..".
        assertNull(provider.openFile(Uri.parse("content://$authority/..%2Fsecret.txt"), "r"))
        assertNull(provider.openFile(Uri.parse("content://$authority/.."), "r"))
    }
}
