/*
 * Drives ProviderCallProcessor.call the way the panel calls the provider. A real
 * ControlCenterManager, DeviceRegistry and DeviceVisibilityManager sit behind it, and dynamic
 * proxies stand in for the rest. processor() builds that graph and starts Koin, so each test calls
 * it once and tearDown stops Koin. Every result is a Bundle whose "ipcResponse" string is JSON
 * holding a code and, on success, data. The registry holds "watch" and "hidden-band", and the
 * settings proxy hides the second, which the list and resume tests rely on.
 */
package com.heytap.mydevices.core.controlcenter

import android.app.Application
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import app.core.PanelDeviceStateProducer
import app.core.CardSettingsStore
import app.core.LanguageUsecase
import app.core.CardsProxyManager
import app.core.CardsService
import app.core.Device
import app.core.DeviceRegistry
import app.core.DevicesManagerApi
import app.core.SecondarySpaceProducer
import app.core.DeviceVisibilityManager
import app.core.KeepAliveManager
import app.core.ClickEventProducer
import app.core.NoOpExtraMapProducer
import app.core.PairedDeviceUsecase
import app.core.SettingsRepositoryApi
import app.core.UIProcessStartLimiterApi
import app.core.UiIpcManager
import com.google.gson.JsonParser
import com.heytap.mydevices.core.export.ProviderCallProcessor
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ControlCenterPanelTest {

    /** An interface whose calls answer the empty value of their return type. */
    private inline fun <reified T> blank(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
        when (method.returnType) {
            // A List return gives an empty list, primitive Int gives 0 and primitive Boolean gives
            // false. Every other return type, boxed or object, falls through to null.
            List::class.java -> emptyList<Any>()
            Int::class.javaPrimitiveType -> 0
            Boolean::class.javaPrimitiveType -> false
            else -> null
        }
    } as T

    /**
     * A DevicesManagerApi over a fixed list. Lookups search it by myDeviceId or macAddress and
     * give the first match or null. Create, scan and listener calls do nothing, so the registry
     * only ever sees the devices passed in.
     */
    private class Devices(private val devices: List<Device>) : DevicesManagerApi {
        override fun create() {}
        override fun release() {}
        override fun getDevices(): List<Device> = devices
        override fun getDeviceById(deviceId: String): Device? = devices.find { it.myDeviceId == deviceId }
        override fun getDeviceByAddress(address: String): Device? = devices.find { it.macAddress == address }
        override fun scanDeviceApp(packageName: String, isLaunchScan: Boolean) {}
        override fun addListener(observer: app.core.DeviceListener) {}
        override fun removeListener(observer: app.core.DeviceListener) {}
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Only the start limiter and the CardsService can be swapped. The CardsService is made from
     * the registry, so a test can build a real CardsProxyManager over the same two devices.
     * Because startKoin runs here, a test may call this at most once before tearDown stops Koin.
     */
    private fun processor(
        limiter: UIProcessStartLimiterApi = blank(),
        cards: (DeviceRegistry) -> CardsService = { blank() }
    ): ProviderCallProcessor {
        val context = RuntimeEnvironment.getApplication()
        // Answers by method name: getHideIds lists "hidden-band", and isHidden is true for that id
        // alone. Of the two held devices, only "watch" is visible.
        val hidden: SettingsRepositoryApi = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SettingsRepositoryApi::class.java)) { _, method, args ->
            when (method.name) {
                "getHideIds" -> listOf("hidden-band")
                "isHidden" -> args[0] == "hidden-band"
                else -> null
            }
        } as SettingsRepositoryApi
        val visibility = DeviceVisibilityManager(hidden)
        startKoin {
            androidContext(context)
            modules(module {
                // The SecondarySpaceProducer in Koin is built on the same DeviceVisibilityManager
                // that is passed to ControlCenterManager, so both filter against one hidden set.
                single { SecondarySpaceProducer(visibility, NoOpExtraMapProducer(), blank<PanelDeviceStateProducer>(), blank<ClickEventProducer>()) }
            })
        }
        val registry = DeviceRegistry(Devices(listOf(
            DeviceInfo("watch", connectState = ConnectState.CONNECTED),
            DeviceInfo("hidden-band", connectState = ConnectState.CONNECTED),
        )))
        val manager = ControlCenterManager(
            context, registry, visibility, LanguageUsecase(blank()), blank(), blank(), limiter, cards(registry), blank(), blank()
        )
        // Dispatchers.Unconfined starts the processor's coroutines on the calling thread. Work
        // that does not suspend elsewhere is therefore done when call returns, and the tests
        // assert right after it.
        return ProviderCallProcessor(context, PairedDeviceUsecase(blank()), blank(), manager, Dispatchers.Unconfined)
    }

    /** The panel asks DeviceCenterProvider for its list: the devices the core holds, less the hidden ones. */
    @Test
    fun panelListShowsTheHeldDevicesThatAreNotHidden() {
        // The call needs a non-null arg and an extras Bundle; badCallsAreRefused shows the codes
        // when either is missing.
        val result = processor().call("getPanelDeviceList", "", Bundle().apply { putInt("spaceType", 2) })
        val response = JsonParser.parseString(result.getString("ipcResponse")).asJsonObject
        assertEquals(0, response["code"].asInt)
        val panel = response["data"].asJsonObject
        assertEquals(2, panel["version"].asInt)
        // Trace: the registry yields "watch" and "hidden-band", isHidden drops the second, and
        // panelDevices holds only "watch".
        assertEquals(listOf("watch"), panel["panelDevices"].asJsonArray.map { it.asJsonObject["deviceId"].asString })
    }

    /** Calls without arguments, unknown panel states and unknown methods are refused with their codes. */
    @Test
    fun badCallsAreRefused() {
        val processor = processor()
        // Reads only the numeric code out of the JSON reply, ignoring data.
        fun code(result: Bundle) = JsonParser.parseString(result.getString("ipcResponse")).asJsonObject["code"].asInt
        // The same code covers different faults: 1 for a null arg and for an unknown method, 2 for
        // an unknown panel state and for missing extras.
        assertEquals(1, code(processor.call("getPanelDeviceList", null, Bundle())))
        assertEquals(2, code(processor.call("panel_state", "panel_unknown", Bundle())))
        assertEquals(2, code(processor.call("getPanelDeviceList", "", null)))
        assertEquals(1, code(processor.call("noSuchMethod", "", Bundle())))
    }

    /**
     * The panel opens with no smart-home device and the cards process not running: the first
     * resume of the hour still wakes the cards process over "host_event", and the core resumes the
     * cards for the panel's host.
     */
    @Test
    fun panelResumeWakesTheCardsProcess() {
        val context = RuntimeEnvironment.getApplication()
        // The shadow connectivity manager's active network is made to report internet capability
        // before the panel resumes.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // getLong returns its call's third argument unchanged, and every other method returns
        // null. The store therefore never holds an earlier value.
        val store = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CardSettingsStore::class.java)) { _, method, args ->
            if (method.name == "getLong") args[2] else null
        } as CardSettingsStore
        val requests = mutableListOf<String>()
        // Stands in for the link to the cards process. Each remoteRequest is logged as
        // method/requestFrom/requestParam/host and answered with an empty Bundle, so requests
        // records the wake-up and its place before resumeCards.
        val cardsProcess = object : UiIpcManager {
            override fun create() {}
            override fun release() {}
            override suspend fun remoteRequest(method: String?, requestFrom: String?, requestParam: String?, extras: Bundle?): Any? {
                requests += "$method/$requestFrom/$requestParam/${extras?.getString("host")}"
                return Bundle()
            }
        }
        // A real UIProcessStartLimiter over the fake store and link. It runs on Unconfined so its
        // request is logged before call returns.
        val limiter = UIProcessStartLimiter(context, store, cardsProcess, Dispatchers.Unconfined)
        // resumeCards is logged with its argument list; every other CardsService call does nothing
        // and returns null.
        val cards = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CardsService::class.java)) { _, method, args ->
            if (method.name == "resumeCards") requests += "resumeCards/${args.toList()}"
            null
        } as CardsService

        processor(limiter) { cards }.call("panel_state", "panel_resume", Bundle().apply { putString("host", "4") })

        // The wake-up must come first. resumeCards then gets only ["watch"], because the hidden
        // band is filtered out, along with 1 and the host "4" from the extras.
        assertEquals(listOf("host_event/panel_state/panel_resume/4", "resumeCards/[[watch], 1, 4]"), requests)
    }

    /** The panel hides: none of its cards stays visible, so the keep-alive flag that the pause broadcasts is 0. */
    @Test
    fun panelPauseDropsTheKeepAliveFlag() {
        val context = RuntimeEnvironment.getApplication()
        // Here the cards factory builds a real CardsProxyManager over the registry, with a
        // KeepAliveManager whose broadcasts the shadow context records.
        val processor = processor { CardsProxyManager(it, blank(), KeepAliveManager(blank()), context) }
        processor.call("panel_state", "panel_pause", Bundle())
        // broadcastIntents keeps every intent sent in this test. Filtering by NOTIFY_ALIVE and
        // reading "flag", -1 when absent, gives each keep-alive flag in the order sent.
        val flags = shadowOf(context).broadcastIntents
            .filter { it.action == KeepAliveManager.NOTIFY_ALIVE }.map { it.getIntExtra("flag", -1) }
        assertEquals(listOf(0, 0), flags) // the manager's first broadcast, then the pause's
    }

    /** SystemUI asks for an AirPods model's picture: a content URI of a PNG, one picture a kind; an unknown model is refused. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun airpodsPicturesComeAsPngUris() {
        val context = RuntimeEnvironment.getApplication()
        // A test's app starts its file provider as the system does, which drops the roots an earlier test's app left.
        context.contentResolver.acquireContentProviderClient("com.oplus.mydevices.fileprovider")!!.close()
        val processor = processor()
        fun call(type: String) = processor.call("getPictureUriByType", "", Bundle().apply { putString("type", type) })
        fun code(result: Bundle) = JsonParser.parseString(result.getString("ipcResponse")).asJsonObject["code"].asInt
        // Each known type must answer code 0 and a URI under the file provider. The bytes opened
        // through the content resolver carry the PNG signature, whose bytes 1 to 3 read "PNG".
        val pictures = listOf("AirPods 2", "AirPods Pro 2", "AirPods Max").map { type ->
            val result = call(type)
            assertEquals(type, 0, code(result))
            val uri = result.getString("uri")!!
            assertTrue(uri, uri.startsWith("content://com.oplus.mydevices.fileprovider/"))
            val bytes = context.contentResolver.openInputStream(Uri.parse(uri))!!.use { it.readBytes() }
            assertEquals("PNG", String(bytes, 1, 3))
            // One pixel at 24,24 is kept per picture. The set of three below must hold three
            // different values, so each type has its own image rather than one shared file.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size).getPixel(24, 24)
        }
        assertEquals(3, pictures.toSet().size)
        // A type outside the known ones is refused with code 1.
        assertEquals(1, code(call("Galaxy Buds")))
    }
}
