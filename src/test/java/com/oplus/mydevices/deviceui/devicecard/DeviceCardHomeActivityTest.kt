package com.oplus.mydevices.deviceui.devicecard

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.DialogInterface
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.content.res.Configuration
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import app.core.SettingsRepositoryApi
import app.core.SharedPreferenceManager
import app.core.UpdateDialogBuilder
import app.core.StringRes
import app.core.ViewIds
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.coui.appcompat.preference.COUISwitchPreference
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper
import com.heytap.mydevices.core.connect.DeviceServiceFactory
import com.heytap.mydevices.core.ipc.sp.CoreSpProvider
import com.heytap.mydevices.startCardsOverTheCore
import com.heytap.mydevices.waitFor
import com.oplus.mydevices.bluetooth.BlueToothDetailActivity
import com.oplus.mydevices.bluetooth.fragment.BlueToothPanelFragment
import com.oplus.mydevices.deviceui.devicecard.adapter.DeviceCardAdapter
import com.oplus.mydevices.deviceui.devicecard.support.SupportCategoryActivity
import com.oplus.mydevices.deviceui.devicecard.view.HomeCardRecyclerView
import com.oplus.mydevices.deviceui.devicetypes.SelectDeviceTypeActivity
import com.oplus.mydevices.deviceui.edit.HiddenCardsEditActivity
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.device.SourceType
import com.oplus.mydevices.remotecards.utils.CardsUtils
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
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowListPopupWindow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/**
 * The home screen's menus and drag, as a user works them: the core holds two devices, a Bluetooth
 * headset and a smart-home lamp, the :cards process starts as in DeviceApplicationStartTest, and
 * the screen shows both cards. A test that acts through the core takes a sandbox of its own (keyed by
 * an instrumented package that names no class): the started core lives in process-wide singletons,
 * which a shared sandbox keeps from the test that ran first; the class as a whole takes one too, apart
 * from the other classes that start the app.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, instrumentedPackages = ["sandbox.home"])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceCardHomeActivityTest {

    private val host: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var home: DeviceCardHomeActivity
    private val cards get() = home.findViewById<HomeCardRecyclerView>(ViewIds.cardList)
    private val adapter get() = cards.adapter as DeviceCardAdapter

    private val budsMac = "00:11:22:33:44:55"
    private val buds = DeviceInfo(
        OplusBluetoothAdapterWrapper.md5Hash(budsMac), name = "My Buds", mac = budsMac, packageName = "com.heytap.mydevices",
        feature = 0x800, type = DeviceType.BTDEVICE, source = SourceType.BLUETOOTH
    )
    private val lamp = DeviceInfo(
        "lamp-2", name = "My Lamp", online = true, connectState = ConnectState.CONNECTED,
        packageName = "com.heytap.smarthome", feature = 0x40, ownerType = 0, type = DeviceType.LAMP
    )

    @Before
    fun openHomeScreen() {
        // The lamp's device app, as the device-app list of the assets names it.
        shadowOf(host.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.heytap.smarthome"
            applicationInfo = ApplicationInfo().apply { packageName = "com.heytap.smarthome"; nonLocalizedLabel = "Smart Home" }
        })
        startCardsOverTheCore(host, listOf(buds, lamp), withCore = {
            // The core's device services take their Bluetooth parts from Koin on first use: in one JVM the :cards
            // Koin replaces the core's next, so they take them now, as they would in the core's own process.
            DeviceServiceFactory.btScanner
            DeviceServiceFactory.profileManager
            // The cards read the core's preferences through CoreSpProvider, in the core's context: the static core
            // keeps the first test's, so its card order and hidden ids are cleared for each test.
            SharedPreferenceManager.getSharedPreferences(BaseApplication.context, "my_device").edit()
                .remove("order_list").remove("removed_list").commit()
            CoreSpProvider().also {
                it.attachInfo(BaseApplication.context, ProviderInfo().apply { authority = "com.oplus.mydevices.core.CoreSpProvider" })
                ShadowContentResolver.registerProviderInternal("com.oplus.mydevices.core.CoreSpProvider", it)
            }
        })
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

    /** A change of window size rebuilds the grid; the list keeps one drag helper and one drag interceptor. */
    @Test
    fun aWindowSizeChangeLeavesOneDragHelperOnTheList() {
        home.onConfigurationChanged(Configuration(home.resources.configuration).apply { screenWidthDp += 100 })
        assertEquals(2, ReflectionHelpers.getField<List<*>>(cards, "mOnItemTouchListeners").size)
    }

    /**
     * Delete from the card menu: the headset's card asks first and unbonds it through the core's
     * blue_tooth_manage, and the card goes; the lamp's card asks with the smart-home app's text and
     * hands the delete to the smart-home store (whose compat version, without the smart engine, keeps it).
     */
    @Test
    @Config(instrumentedPackages = ["sandbox.homeDelete"]) // a sandbox of its own, see above
    fun deleteFromTheCardMenuUnbondsABluetoothCardAndHandsASmartHomeCardToItsApp() {
        val device = bondedBuds()
        openCardMenu(adapter.items.indexOfFirst { it.id == buds.id }).performItemClick(1) // id 2: delete
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(home.getString(StringRes.delete_dialog_content_accessory), ask.message())
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { adapter.items.none { it.id == buds.id } }
        assertEquals(BluetoothDevice.BOND_NONE, device.bondState)
        assertEquals(listOf(lamp.id), adapter.items.map { it.id })

        waitFor(1_000) { false } // the drag callback takes one long press a second
        openCardMenu(0).performItemClick(1)
        val askSmartHome = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(home.getString(StringRes.delete_dialog_content_smart_home, "Smart Home"), askSmartHome.message())
        askSmartHome.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor(1_000) { false }
        assertEquals(listOf(lamp.id), adapter.items.map { it.id })
    }

    /**
     * The headset's detail panel, opened with the intent its card sends: its menu's remove, confirmed,
     * unbonds the headset.
     */
    @Test
    @Config(instrumentedPackages = ["sandbox.panelRemove"]) // a sandbox of its own, see above
    fun removeInTheBluetoothDetailPanelUnbondsTheDevice() {
        val device = bondedBuds()
        CardsUtils.openDeviceDetailsPanel(home, buds)
        val detail = Robolectric.buildActivity(BlueToothDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        val sheet = detail.supportFragmentManager.findFragmentByTag("bottom sheet") as COUIBottomSheetDialogFragment
        val panel = sheet.mainPanelFragment as BlueToothPanelFragment
        panel.requireView().findViewById<View>(ViewIds.toolbar_menu).performClick()
        val menu = shadowOf(host).latestPopupWindow.contentView as ListView
        menu.performItemClick(menu.getChildAt(0), 0, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(BluetoothDevice.BOND_NONE, device.bondState)
        assertEquals(home.getString(StringRes.bluetooth_delete_success, buds.name), ShadowToast.getTextOfLatestToast())
    }

    /** Bluetooth on, the app allowed to use it, and the headset bonded. */
    private fun bondedBuds(): BluetoothDevice {
        shadowOf(host).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        return adapter.getRemoteDevice(budsMac).also {
            shadowOf(it).setBondState(BluetoothDevice.BOND_BONDED)
            shadowOf(it).setCreatedBond(true)
        }
    }

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)?.text.toString()

    /** Long-presses the card, as a user opens its menu. */
    private fun openCardMenu(position: Int) =
        cards.getChildAt(position).performLongClick().let {
            ShadowLooper.idleMainLooper()
            ShadowListPopupWindow.getLatestListPopupWindow()
        }

    /** The :cards process's settings repository, which keeps the hidden cards and their order. */
    private val settings get() = GlobalContext.get().get<SettingsRepositoryApi>()
}
