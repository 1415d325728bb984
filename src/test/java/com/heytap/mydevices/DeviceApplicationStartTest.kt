package com.heytap.mydevices

import android.app.Application
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.core.DeviceManager
import com.oplus.mydevices.domain.entities.device.ConnectState
import app.core.JsonUtils
import com.heytap.mydevices.core.persist.DeviceCenterProvider
import com.heytap.mydevices.core.persist.DevicesDao
import com.heytap.mydevices.core.persist.DevicesProvider
import com.heytap.mydevices.core.service.CoreProxyManager
import com.heytap.mydevices.core.service.CoreService
import com.oplus.mydevices.deviceui.devicecard.DeviceCardHomeActivity
import com.oplus.mydevices.deviceui.devicecard.MyDeviceFeedbackActivity
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.service.DeviceUIService
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemProperties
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

    private fun start(process: String): DeviceApplication {
        ShadowApplication.setProcessName(process)
        val app = DeviceApplication()
        ReflectionHelpers.callInstanceMethod<Any>(
            Application::class.java, app, "attach", ClassParameter.from(Context::class.java, host.baseContext)
        )
        app.onCreate()
        return app
    }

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
        start("com.heytap.mydevices")
        val intent = shadowOf(host).nextStartedService
        assertEquals("com.oplus.mydevices.CoreService", intent.action)
        Robolectric.buildService(CoreService::class.java, intent).create().get().onBind(intent)
        val deadline = System.currentTimeMillis() + 10_000
        while (!CoreProxyManager.instance.isCreated() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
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

    @Test
    fun feedbackProcessOnlyOpensTheFeedbackPage() {
        start("com.heytap.mydevices:feedback")
        assertNull(shadowOf(host).nextStartedService)
        assertNull(GlobalContext.get().getOrNull<DeviceManager>())
        val page = Robolectric.buildActivity(MyDeviceFeedbackActivity::class.java).create().get()
        val text = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        assertEquals("Feedback service unavailable", text.text.toString())
    }

    /**
     * The core holds a device (stored through its devices provider, which Android creates in the
     * main process); the :cards process then starts, the core's bind reaches DeviceUIService, and
     * the home screen shows the device. The screen's texts are printed and its picture is written
     * to target/home-screen.png.
     */
    @Test
    fun cardsProcessShowsTheCoresDevicesOnTheHomeScreen() {
        start("com.heytap.mydevices")
        Robolectric.buildContentProvider(DevicesProvider::class.java).create(DevicesProvider.AUTHORITY)
        // Robolectric has no Android key store to encrypt with, so the row is stored in the plain
        // form that the provider reads back as it is (rows written before encryption).
        val watch = DeviceInfo("watch-1", name = "My Watch", online = true, connectState = ConnectState.CONNECTED)
        host.contentResolver.insert(
            DevicesDao.devicesUri,
            ContentValues().apply { put("device_id", watch.myDeviceId); put("device_data", JsonUtils.toJson2(watch)) }
        )
        val coreIntent = shadowOf(host).nextStartedService
        val core = Robolectric.buildService(CoreService::class.java, coreIntent).create().get().onBind(coreIntent)
        shadowOf(host).setComponentNameAndServiceForBindServiceForIntent(
            coreIntent, ComponentName(host, CoreService::class.java), core
        )
        stopKoin()

        // The phone is online: without a network and a card model for the device, the home
        // screen shows its network-lost page.
        val connectivity = host.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(
            connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            }
        )
        start("com.heytap.mydevices:cards")
        val uiIntent = Intent("com.oplus.mydevices.action.UI_SERVICE").setPackage(host.packageName)
        Robolectric.buildService(DeviceUIService::class.java, uiIntent).create().get().onBind(uiIntent)
        val home = Robolectric.buildActivity(DeviceCardHomeActivity::class.java).setup().get()
        val root = home.window.decorView
        val deadline = System.currentTimeMillis() + 10_000
        while (texts(root).none { it == "My Watch" } && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        val shown = texts(root)
        println("Home screen texts: $shown")
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        File("target/home-screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(shown.containsAll(listOf("My Watch", "Connected")))
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
