package com.oplus.mydevices.remotecards.settings

import android.app.Application
import android.content.Context
import android.content.pm.ProviderInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.core.CardProcessSpImpl
import app.core.R
import app.core.ViewIds
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.keepDownloadedSmallCard
import com.heytap.mydevices.startCardsOverTheCore
import com.heytap.mydevices.core.ipc.sp.CoreSpProvider
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.quickapp.action.QuickAppCardAction
import com.oplus.mydevices.quickapp.provider.DeviceQuickAppCardWidgetProvider
import com.oplus.mydevices.remotecards.data.RemoteCardsAction
import com.oplus.mydevices.remotecards.provider.DeviceCardWidgetProvider
import com.oplus.mydevices.remotecards.utils.CardsUtils
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowLooper

/**
 * The sheets that bind a card to devices, opened as the cards open them, after the app started as in
 * DeviceApplicationStartTest with three devices in the core's store and the user statement agreed to.
 * Each step taps what a user sees: a tap only goes to a view that is laid out with a size.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CardBindingSheetsTest {
    private val host: Application get() = RuntimeEnvironment.getApplication()
    private val names = listOf("My Headset", "My Lamp", "My Pad")
    private val contextLazy = BaseApplication::class.java.getDeclaredField("contextLazy").apply { isAccessible = true }.get(null)
    private val contextValue = contextLazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }
    private var keptContext: Any? = null

    @Before
    fun startApp() {
        // Each of its own product, as a device's model gives it.
        val devices = listOf("bt-1" to DeviceType.BTDEVICE, "lamp-1" to DeviceType.LAMP, "pad-1" to DeviceType.PAD).mapIndexed { i, (id, type) ->
            DeviceInfo(id, name = names[i], type = type, productId = "product-$id", online = true, connectState = ConnectState.CONNECTED)
        }
        startCardsOverTheCore(host, devices, withCore = {
            // The card server can't be reached: the lamp's small card is the one an earlier download left.
            keepDownloadedSmallCard(host, devices[1].deviceModelId)
            CoreSpProvider().also {
                it.attachInfo(BaseApplication.context, ProviderInfo().apply { authority = "com.oplus.mydevices.core.CoreSpProvider" })
                ShadowContentResolver.registerProviderInternal("com.oplus.mydevices.core.CoreSpProvider", it)
            }
        }, withCards = {
            // BaseApplication keeps the Context of the first app started in this JVM, and the screens start from
            // it: this test's app stands there while the test runs (the core keeps the first one).
            keptContext = contextValue.get(contextLazy)
            contextValue.set(contextLazy, GlobalContext.get().get<Context>())
        })
        // As the home screen's statement dialog keeps the user's OK.
        CardProcessSpImpl(host).putBoolean("my_device", "my_device_is_show_user_notice", true)
    }

    /** The core's preferences outlive the test in this JVM: the next app starts with no statement agreed to. */
    @After
    fun tearDown() {
        CardProcessSpImpl(host).putBoolean("my_device", "my_device_is_show_user_notice", false)
        contextValue.set(contextLazy, keptContext)
        stopKoin()
    }

    @Test
    fun theCardSettingsSheetListsTheStoredDevicesAndSelectsOne() {
        val authority = "com.oplus.mydevices.authority.launcher_cards"
        Robolectric.setupContentProvider(DeviceCardWidgetProvider::class.java, authority).call(
            authority, "com.oplus.mydevices.clickCardSetting", null, Bundle().apply { putString("key_widget_code", "54&5&0") }
        )
        val sheet = openStarted()
        tap(sheet, "Select device summary")
        assertTrue(shown(sheet).containsAll(names))
        tap(sheet, "My Lamp")
        assertTrue(shown(sheet).containsAll(listOf("Select device summary", "My Lamp")))
        // Save turns on once the lamp's card has its content (UiState.SUCCESS).
        menu(sheet, ViewIds.actionSave)
        val action = GlobalContext.get().get<RemoteCardsAction>()
        waitFor { action.getCurrentDeviceId("54&5&0") != null }
        assertEquals("lamp-1", action.getCurrentDeviceId("54&5&0"))
    }

    @Test
    fun theQuickCardSettingsSheetSavesTheChosenDeviceForALiteCard() {
        CardsUtils.openQuickCardSettings("100773&1&1")
        val sheet = openStarted()
        tap(sheet, "Select device summary")
        assertTrue(shown(sheet).containsAll(names))
        tap(sheet, "My Lamp")
        assertTrue(shown(sheet).contains("My Lamp"))
        menu(sheet, ViewIds.menuSave)
        waitFor { GlobalContext.get().get<RemoteCardsAction>().getCurrentDeviceId("100773&1&1") != null }
        assertEquals("lamp-1", GlobalContext.get().get<RemoteCardsAction>().getCurrentDeviceId("100773&1&1"))
    }

    @Test
    fun thePackPickerSavesTwoChosenDevices() {
        bindDevice("10000460&1&1")
        val sheet = openStarted()
        tap(sheet, "Select device tip")
        assertTrue(shown(sheet).containsAll(names))
        add(sheet, "My Headset")
        add(sheet, "My Lamp")
        menu(sheet, ViewIds.menuNext)
        assertTrue(shown(sheet).contains("My Headset, My Lamp"))
        menu(sheet, R.id.finish_menu_item)
        val action = GlobalContext.get().get<QuickAppCardAction>()
        waitFor { action.getBindDeviceList("10000460&1&1").orEmpty().isNotEmpty() }
        assertEquals(listOf("bt-1", "lamp-1"), action.getBindDeviceList("10000460&1&1")?.map { it.myDeviceId })
    }

    /** A card type that is no pack and no lock card shows one device. */
    @Test
    fun theSinglePickerSavesOneChosenDevice() {
        bindDevice("10000470&1&1")
        val sheet = openStarted()
        tap(sheet, "Select device hint")
        assertTrue(shown(sheet).containsAll(names))
        add(sheet, "My Pad")
        menu(sheet, ViewIds.menuNext)
        assertTrue(shown(sheet).contains("My Pad"))
        menu(sheet, R.id.finish_menu_item)
        val action = GlobalContext.get().get<QuickAppCardAction>()
        waitFor { action.getFirstBindDevice("10000470&1&1") != null }
        assertEquals("pad-1", action.getFirstBindDevice("10000470&1&1")?.myDeviceId)
    }

    /** The quick-app card's add button, as the card host calls it. */
    private fun bindDevice(widgetCode: String) {
        Robolectric.setupContentProvider(DeviceQuickAppCardWidgetProvider::class.java, "com.oplus.mydevices.authority.quickappcards")
            .call(DeviceQuickAppCardWidgetProvider.METHOD_BIND_DEVICE, widgetCode, null)
    }

    private fun openStarted(): FragmentActivity {
        val intent = shadowOf(host).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<FragmentActivity>
        return Robolectric.buildActivity(screen, intent).setup().get().also { settle() }
    }

    private fun sheetView(activity: FragmentActivity): View =
        (activity.supportFragmentManager.findFragmentByTag("bottom sheet") as DialogFragment).dialog!!.window!!.decorView

    private fun views(view: View): List<View> =
        if (view.isShown) listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        else emptyList()

    /** The texts on the sheet that have room on screen. */
    private fun shown(activity: FragmentActivity): List<String> =
        views(sheetView(activity)).filter { it is TextView && it.width > 0 && it.height > 0 }.map { (it as TextView).text.toString() }

    private fun tapView(view: View) {
        val target = generateSequence(view) { it.parent as? View }.first { it.isClickable }
        assertTrue("$target is tappable", target.isEnabled && target.width > 0 && target.height > 0)
        target.performClick()
        settle()
    }

    private fun tap(activity: FragmentActivity, text: String) =
        tapView(views(sheetView(activity)).first { it is TextView && it.text.toString() == text })

    /** Taps the add button in the row of the device, in the picker's list of devices not on the card. */
    private fun add(activity: FragmentActivity, name: String) {
        val rows = views(sheetView(activity)).filter { it.id == ViewIds.add_button }.map { it.parent as View }
        tapView(rows.first { (it.findViewById<View>(ViewIds.device_name) as TextView).text == name }.findViewById(ViewIds.add_button))
    }

    /** Taps the menu item's action on the sheet's bar. */
    private fun menu(activity: FragmentActivity, item: Int) {
        val bar = views(sheetView(activity)).filterIsInstance<Toolbar>().first { it.menu.findItem(item) != null }
        tapView(views(bar).first { it is TextView && it.text == bar.menu.findItem(item).title })
    }

    private fun settle() = waitFor(1_000) { false }

    /** Runs the main looper, its clock moving on (the device lists are debounced), until [condition] holds. */
    private fun waitFor(millis: Long = 10_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + millis
        while (!condition() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }
}
