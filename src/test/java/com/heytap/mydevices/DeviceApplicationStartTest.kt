package com.heytap.mydevices

import android.app.Application
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.core.CardSettingsStore
import app.core.DeviceManager
import com.oplus.mydevices.domain.entities.device.ConnectState
import app.core.JsonUtils
import app.core.ViewIds
import com.heytap.mydevices.core.persist.DeviceCenterProvider
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.core.persist.DevicesDao
import com.heytap.mydevices.core.persist.DevicesProvider
import com.heytap.mydevices.core.service.CoreProxyManager
import com.heytap.mydevices.core.service.CoreService
import com.oplus.mydevices.deviceui.devicecard.DeviceCardHomeActivity
import com.oplus.mydevices.deviceui.devicecard.MyDeviceFeedbackActivity
import com.heytap.smarthome.iot.db.UiModelDBUtils
import com.heytap.smarthome.iot.util.AppUtil
import com.oplus.cardwidget.domain.action.CardWidgetAction
import com.oplus.mydevices.domain.entities.device.BatteryInfo
import com.oplus.mydevices.domain.entities.device.BatteryType
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.remotecards.data.RemoteCardsAction
import com.oplus.mydevices.remotecards.provider.DeviceCardWidgetProvider
import com.oplus.mydevices.remotecards.provider.DeviceLiteCardWidgetProvider
import com.oplus.mydevices.service.DeviceUIService
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Starts DeviceApplication as Android starts it in each of the app's processes: the process name
 * is set, then the application is attached to its context and created. The test then does the
 * host's part: it creates and binds the services that the app asked for.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
// Native graphics give these tests a sandbox of their own: the started app fills singletons
// (objects with Koin-injected fields) that the other tests' sandbox must not see.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceApplicationStartTest {

    private val host: Application get() = RuntimeEnvironment.getApplication()
    private val watch = DeviceInfo("watch-1", name = "My Watch", online = true, connectState = ConnectState.CONNECTED)
    private val headset = DeviceInfo(
        "headset-1", name = "My Headset", online = true, connectState = ConnectState.CONNECTED, type = DeviceType.HEADSET,
        deviceStatusData = DeviceInfo.DeviceStatusData(batteryList = listOf(BatteryInfo(BatteryType.SINGLE, 35)))
    )

    /** The phone's vendor OS version: 27 has the audio switch (paired-device list, push registration). */
    @Before
    fun setUp() = ShadowSystemProperties.override("mydevices.os_version", "27")

    @After
    fun tearDown() = stopKoin()

    @Test
    fun mainProcessStartsTheCore() {
        // The main process runs alone here: the card process's UI service, which the core asks for
        // the account when it syncs the paired devices, can't be bound.
        shadowOf(host).declareActionUnbindable("com.oplus.mydevices.action.UI_SERVICE")
        startProcess(host, "com.heytap.mydevices")
        val intent = shadowOf(host).nextStartedService
        assertEquals("com.oplus.mydevices.CoreService", intent.action)
        Robolectric.buildService(CoreService::class.java, intent).create().get().onBind(intent)
        waitFor { CoreProxyManager.instance.isCreated() }
        assertTrue(CoreProxyManager.instance.isCreated())
        assertEquals(9, CoreProxyManager.instance.getCoreProxy().contracts.size)
        // The control centre cancels a pairing that the list doesn't hold: answered 0 (5 below version 27).
        Robolectric.buildContentProvider(DeviceCenterProvider::class.java).create("com.oplus.mydevices.DeviceCenterProvider")
        val pairing = host.contentResolver.call(
            Uri.parse("content://com.oplus.mydevices.DeviceCenterProvider"), "pairing_status", "cancel_device_pairing",
            Bundle().apply { putString("deviceId", "buds-1"); putString("mac", "00:11:22:33:44:55") }
        )
        assertEquals(0, JSONObject(pairing!!.getString("ipcResponse")!!).getInt("code"))
    }

    /** The host destroys the core service and creates it again in the same process: the core comes back. */
    @Test
    // A sandbox of its own (keyed by an instrumented package that names no class): the core of a
    // test that ran first stays in process-wide singletons.
    @Config(instrumentedPackages = ["sandbox.coreRestart"])
    fun coreStartsAgainWhenItsServiceIsCreatedAgain() {
        shadowOf(host).declareActionUnbindable("com.oplus.mydevices.action.UI_SERVICE")
        startProcess(host, "com.heytap.mydevices")
        val intent = shadowOf(host).nextStartedService
        val first = Robolectric.buildService(CoreService::class.java, intent).create()
        waitFor { CoreProxyManager.instance.isCreated() }
        first.destroy()
        assertFalse(CoreProxyManager.instance.isCreated())

        Robolectric.buildService(CoreService::class.java, intent).create()
        waitFor { CoreProxyManager.instance.isCreated() }
        assertTrue(CoreProxyManager.instance.isCreated())
    }

    @Test
    fun feedbackProcessOnlyOpensTheFeedbackPage() {
        startProcess(host, "com.heytap.mydevices:feedback")
        assertNull(shadowOf(host).nextStartedService)
        assertNull(GlobalContext.get().getOrNull<DeviceManager>())
        val page = Robolectric.buildActivity(MyDeviceFeedbackActivity::class.java).create().get()
        val text = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        assertEquals("Feedback service unavailable", text.text.toString())
    }

    /**
     * The home screen shows the core's devices: the connected headset's card its one battery's level
     * in its single-battery row, the watch's, without battery, none. The screen's texts are printed
     * and its picture is written to target/home-screen.png.
     */
    @Test
    fun cardsProcessShowsTheCoresDevicesOnTheHomeScreen() {
        startCardsOverTheCore(host, listOf(watch, headset))
        val home = Robolectric.buildActivity(DeviceCardHomeActivity::class.java).setup().get()
        val root = home.window.decorView
        waitFor { texts(root).containsAll(listOf("My Watch", "My Headset")) }
        val shown = texts(root)
        println("Home screen texts: $shown")
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        File("target/home-screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(shown.containsAll(listOf("My Watch", "Connected")))
        val singleBattery = { name: String ->
            val found = ArrayList<View>().also { root.findViewsWithText(it, name, View.FIND_VIEWS_WITH_TEXT) }
            (found.single().parent as View).findViewById<View>(ViewIds.single_battery_container)
        }
        val level = singleBattery("My Headset").findViewById<TextView>(ViewIds.battery_text)
        assertEquals("35", level.text.toString())
        assertTrue(level.isShown)
        assertFalse(singleBattery("My Watch").isShown)
    }

    /**
     * The launcher host drives a device card bound to the core's device, as it calls the card
     * provider: the card is created and shown with the device's data, a tap opens the device's
     * panel, and unSubscribed drops the binding. The lite card host's create reports the exposure.
     */
    @Test
    fun cardsProcessServesTheLauncherCards() {
        startCardsOverTheCore(host, listOf(watch, headset), withCore = { keepDownloadedSmallCard(host, watch.deviceModelId) })
        val code = "54&3&1"
        val koin = GlobalContext.get()
        // The user has agreed to the user statement, as its dialog on the home screen stores it.
        koin.get<CardSettingsStore>().putBoolean("my_device", "my_device_is_show_user_notice", true)
        runBlocking { koin.get<RemoteCardsAction>().bindCard("watch-1", code) }
        val authority = "com.oplus.mydevices.authority.launcher_cards"
        val launcher = Robolectric.setupContentProvider(DeviceCardWidgetProvider::class.java, authority)
        for (step in listOf("onCardCreate", "subscribed", "onResume")) launcher.call(authority, step, code, null)
        val shownCards = ReflectionHelpers.getStaticField<Map<String, ByteArray>>(CardWidgetAction::class.java, "cardData")
        waitFor { shownCards[code]?.let { String(it).contains("My Watch") } == true }
        assertTrue(String(shownCards.getValue(code)).contains("My Watch"))
        // The bindings are stored in the preferences of BaseApplication's context (in the whole
        // suite, the first app that this JVM started), written in the background.
        val bindings = BaseApplication.context.getSharedPreferences("cards_binding", Context.MODE_PRIVATE)
        waitFor { bindings.contains(code) }
        assertEquals("watch-1", bindings.getString(code, null))

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        launcher.call(authority, "com.oplus.mydevices.startPanel", null, Bundle().apply { putString("widgetCode", code) })
        val panel = shadowOf(host).nextStartedActivity
        assertEquals("com.oplus.mydevices.ACTION_DEVICE_DETAILED_PANEL", panel.action)
        assertEquals("watch-1", panel.getStringExtra("device_id"))

        for (step in listOf("onPause", "unSubscribed", "onDestroy")) launcher.call(authority, step, code, null)
        waitFor { !bindings.contains(code) }
        assertFalse(bindings.contains(code))

        ShadowLog.clear()
        val lite = Robolectric.setupContentProvider(DeviceLiteCardWidgetProvider::class.java, DeviceLiteCardWidgetProvider.AUTHORITY)
        shadowOf(lite).setCallingPackage(host.packageName)
        lite.call("onCardCreate", null, Bundle().apply {
            putString("instanceId", "$code&1"); putString("package", "com.mydevices.demo"); putString("path", "liteWidgets/card1x1")
        })
        waitFor { ShadowLog.getLogsForTag("OplusTrack").any { "eventId=303980504" in it.msg } }
        assertTrue(ShadowLog.getLogsForTag("OplusTrack").any { "eventId=303980504" in it.msg })
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

/** Starts DeviceApplication in [process] as Android starts it: the process name is set, then the app is attached and created. */
fun startProcess(host: Application, process: String) {
    ShadowApplication.setProcessName(process)
    val app = DeviceApplication()
    ReflectionHelpers.callInstanceMethod<Any>(
        Application::class.java, app, "attach", ClassParameter.from(Context::class.java, host.baseContext)
    )
    app.onCreate()
}

/** Runs the main looper until [done] holds, for [millis] at most: the app works on threads of its own. */
fun waitFor(millis: Long = 10_000, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + millis
    while (!done() && System.currentTimeMillis() < deadline) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(50)
    }
}

/**
 * The core holds [devices] (stored through its devices provider, which Android creates in the main
 * process) and makes its managers; [withCore] runs then, with the core's Koin. The :cards process then
 * starts on a phone that is online, [withCards] runs, and the core's bind reaches DeviceUIService.
 * Until the :cards process is up, a bind of its UI service (the core binds it as it starts, for the
 * paired-device sync) finds no service; from then on binds get DeviceUIService's binder. Robolectric
 * would otherwise connect a bind that nothing answers to a null binder, which no phone does.
 */
fun startCardsOverTheCore(host: Application, devices: List<DeviceInfo>, withCore: () -> Unit = {}, withCards: () -> Unit = {}) {
    val uiAction = "com.oplus.mydevices.action.UI_SERVICE"
    shadowOf(host).declareActionUnbindable(uiAction)
    startProcess(host, "com.heytap.mydevices")
    Robolectric.buildContentProvider(DevicesProvider::class.java).create(DevicesProvider.AUTHORITY)
    // Robolectric has no Android key store to encrypt with, so the rows are stored in the plain
    // form that the provider reads back as it is (rows written before encryption).
    for (device in devices) host.contentResolver.insert(
        DevicesDao.devicesUri,
        ContentValues().apply { put("device_id", device.myDeviceId); put("device_data", JsonUtils.toJson2(device)) }
    )
    val coreIntent = shadowOf(host).nextStartedService
    val core = Robolectric.buildService(CoreService::class.java, coreIntent).create().get().onBind(coreIntent)
    shadowOf(host).setComponentNameAndServiceForBindServiceForIntent(
        coreIntent, ComponentName(host, CoreService::class.java), core
    )
    // The core makes its managers (the settings channel among them) with the main process's Koin.
    waitFor { CoreProxyManager.instance.isCreated() }
    withCore()
    stopKoin()
    // Without a network and a card model for the device, the home screen shows its network-lost page.
    val connectivity = host.getSystemService(ConnectivityManager::class.java)
    shadowOf(connectivity).setNetworkCapabilities(
        connectivity.activeNetwork,
        ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
    )
    startProcess(host, "com.heytap.mydevices:cards")
    withCards()
    val uiIntent = Intent(uiAction).setPackage(host.packageName)
    val ui = Robolectric.buildService(DeviceUIService::class.java, uiIntent).create().get().onBind(uiIntent)
    shadowOf(host).setComponentNameAndServiceForBindServiceForIntent(uiIntent, ComponentName(host, DeviceUIService::class.java), ui)
    shadowOf(ShadowInstrumentation.getInstrumentation()).unbindableActions.remove(uiAction)
}

/**
 * The phone keeps the IoT cloud's small card of the model [modelId] from an earlier fetch, as the
 * IoT SDK stores a download: its logic and a layout that shows the device's name.
 */
fun keepDownloadedSmallCard(context: Context, modelId: String) {
    AppUtil.setAppContext(context)
    UiModelDBUtils.updateUICardBean(
        "${modelId}_${CardSpec.SMALL.spec}",
        JSONObject().put("cardInfo", """{"id":"logic-1","version":1,"downloadUrl":"-","layoutKey":"small-1"}""")
            .put("layoutInfo", """{"layoutKey":"small-1","layoutVersion":1,"layoutUrl":"-"}""").toString()
    )
    UiModelDBUtils.updateUiModel("logic-1", 1, """{"layout":"small","logic":{}}""")
    UiModelDBUtils.updateUiModel(
        "small-1", 1, """{"id":"root","type":"group","child":[{"id":"title","type":"text","text":"${'$'}{deviceInfo.name}"}]}"""
    )
}
