package com.oplus.mydevices.deviceui.devicecard

import android.app.Application
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ProviderInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import app.core.JsonUtils
import app.core.SettingsRepository2
import app.core.SharedPreferenceManager
import app.core.UpdateDialogBuilder
import app.core.ViewIds
import com.coui.appcompat.preference.COUISwitchPreference
import com.heytap.mydevices.DeviceApplication
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.core.ipc.sp.CoreSpProvider
import com.heytap.mydevices.core.persist.DevicesDao
import com.heytap.mydevices.core.persist.DevicesProvider
import com.heytap.mydevices.core.service.CoreProxyManager
import com.heytap.mydevices.core.service.CoreService
import com.oplus.mydevices.deviceui.devicecard.adapter.DeviceCardAdapter
import com.oplus.mydevices.deviceui.devicecard.support.SupportCategoryActivity
import com.oplus.mydevices.deviceui.devicecard.view.HomeCardRecyclerView
import com.oplus.mydevices.deviceui.devicetypes.SelectDeviceTypeActivity
import com.oplus.mydevices.deviceui.edit.HiddenCardsEditActivity
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.service.DeviceUIService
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowListPopupWindow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The home screen's menus and drag, as a user works them: the core holds two devices, the :cards
 * process starts as in DeviceApplicationStartTest, and the screen shows both cards. A card's delete
 * is left out: it needs the card's device app, listed in the asset support/device_app_config.json,
 * which is not in the commit.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceCardHomeActivityTest {

    private val host: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var home: DeviceCardHomeActivity
    private val cards get() = home.findViewById<HomeCardRecyclerView>(ViewIds.cardList)
    private val adapter get() = cards.adapter as DeviceCardAdapter

    private fun start(process: String) {
        ShadowApplication.setProcessName(process)
        val app = DeviceApplication()
        ReflectionHelpers.callInstanceMethod<Any>(
            Application::class.java, app, "attach", ClassParameter.from(Context::class.java, host.baseContext)
        )
        app.onCreate()
    }

    @Before
    fun openHomeScreen() {
        start("com.heytap.mydevices")
        Robolectric.buildContentProvider(DevicesProvider::class.java).create(DevicesProvider.AUTHORITY)
        listOf("watch-1" to "My Watch", "band-2" to "My Band").forEach { (id, name) ->
            val device = DeviceInfo(id, name = name, online = true, connectState = ConnectState.CONNECTED)
            host.contentResolver.insert(DevicesDao.devicesUri, ContentValues().apply {
                put("device_id", device.myDeviceId); put("device_data", JsonUtils.toJson2(device))
            })
        }
        val coreIntent = shadowOf(host).nextStartedService
        val core = Robolectric.buildService(CoreService::class.java, coreIntent).create().get().onBind(coreIntent)
        shadowOf(host).setComponentNameAndServiceForBindServiceForIntent(
            coreIntent, ComponentName(host, CoreService::class.java), core
        )
        // The core makes its managers (the settings channel among them) with the main process's Koin.
        waitFor { CoreProxyManager.instance.isCreated() }
        // The cards read the core's preferences through CoreSpProvider, in the core's context: the static core
        // keeps the first test's, so its card order and hidden ids are cleared for each test.
        SharedPreferenceManager.getSharedPreferences(BaseApplication.context, "my_device").edit()
            .remove("order_list").remove("removed_list").commit()
        CoreSpProvider().also {
            it.attachInfo(BaseApplication.context, ProviderInfo().apply { authority = "com.oplus.mydevices.core.CoreSpProvider" })
            ShadowContentResolver.registerProviderInternal("com.oplus.mydevices.core.CoreSpProvider", it)
        }
        stopKoin()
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
        home = Robolectric.buildActivity(DeviceCardHomeActivity::class.java).setup().get()
        waitFor { adapter.items.size == 2 && cards.childCount == 2 }
    }

    @After
    fun tearDown() {
        UpdateDialogBuilder.setUpdateAvailable(false)
        stopKoin()
    }

    /** The screen asks the self-update SDK on opening; its dialog shows only once the update service has an update. */
    @Test
    fun selfUpdateDialogShowsOnlyForAnUpdate() {
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        UpdateDialogBuilder.setUpdateAvailable(true)
        Robolectric.buildActivity(DeviceCardHomeActivity::class.java).setup()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("My Devices", shadowOf(dialog).title.toString())
    }

    @Test
    fun hideFromTheCardMenuTakesTheCardOffAndStoresItAsHidden() {
        val card = adapter.items[0].id
        openCardMenu(0).performItemClick(0) // the menu's first item, id 1, hides the card
        waitFor { adapter.items.none { it.id == card } }
        assertEquals(1, adapter.items.size)
        assertTrue(settings.isHidden(card))
    }

    /** The hidden-cards editor lists the hidden card, switched off; switching it on brings the card back. */
    @Test
    fun aHiddenCardIsShownAgainFromTheHiddenCardsEditor() {
        val card = adapter.items[0].id
        openCardMenu(0).performItemClick(0)
        waitFor { adapter.items.none { it.id == card } }
        val editor = Robolectric.buildActivity(HiddenCardsEditActivity::class.java).setup().get().hiddenCardsEditFragment
        val switch = { id: String -> editor.findPreference<COUISwitchPreference>(id) }
        waitFor { switch(card) != null }
        assertEquals(false, switch(card)?.isChecked)
        switch(card)!!.performClick()
        waitFor { adapter.items.any { it.id == card } }
        assertTrue(adapter.items.any { it.id == card })
        assertEquals(false, settings.isHidden(card))
    }

    @Test
    fun toolbarItemsOpenTheirScreens() {
        val menu = home.findViewById<Toolbar>(ViewIds.toolbar).menu
        mapOf(
            ViewIds.menuSupport to SupportCategoryActivity::class.java,
            ViewIds.menuEditCards to HiddenCardsEditActivity::class.java,
            ViewIds.menuFeedback to MyDeviceFeedbackActivity::class.java,
            ViewIds.menuAddDevice to SelectDeviceTypeActivity::class.java,
        ).forEach { (item, screen) ->
            menu.performIdentifierAction(item, 0)
            assertEquals(ComponentName(home, screen), shadowOf(home).nextStartedActivity.component)
        }
    }

    /** The drag goes through the callback that the screen's list hands its ItemTouchHelper. */
    @Test
    fun draggingTheFirstCardOntoTheSecondSavesAndKeepsTheNewOrder() {
        val (first, second) = adapter.items.map { it.id }
        val drag = ReflectionHelpers.getField<ItemTouchHelper.Callback>(cards.itemTouchHelper, "mCallback")
        val from = cards.findViewHolderForAdapterPosition(0)!!
        val to = cards.findViewHolderForAdapterPosition(1)!!
        from.itemView.performLongClick() // picks the card up
        assertTrue(drag.onMove(cards, from, to))
        drag.onMoved(cards, from, 0, to, 1, 0, 0)
        assertEquals(listOf(second, first), settings.orderList())
        // The saved order makes the list re-emit; the cards stay where they were dropped.
        waitFor(2_000) { false }
        assertEquals(listOf(second, first), adapter.items.map { it.id })
    }

    /** Long-presses the card, as a user opens its menu. */
    private fun openCardMenu(position: Int) =
        cards.getChildAt(position).performLongClick().let {
            ShadowLooper.idleMainLooper()
            ShadowListPopupWindow.getLatestListPopupWindow()
        }

    /** The :cards process's settings repository, which keeps the hidden cards and their order. */
    private val settings get() = GlobalContext.get().get<SettingsRepository2>()

    private fun waitFor(millis: Long = 10_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + millis
        while (!condition() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }
}
