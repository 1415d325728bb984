/*
 * Tests the add-device panel in three ways: tapping the car card, the view ids the view model
 * hands out for the card layouts, and the full sheet opened by SelectDeviceTypeActivity. Each test
 * starts Koin with the application context and resets ClickableText's last click time, since a tap
 * too soon after another is dropped and would leave no started activity. Started intents are read
 * from the activity's shadow instead of being launched.
 */
package com.oplus.mydevices.deviceui.devicetypes

import android.app.Application
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import org.junit.After
import app.core.ClickableText
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.annotation.Config
import shared.DeviceTypesPanelBinding
import shared.R

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MoreDeviceTypesPanelFragmentTest {

    @Before
    fun setUp() {
        val app: Application = RuntimeEnvironment.getApplication()
        startKoin { modules(module { single<Context> { app } }) }
        // A tap within a second of the last one is dropped; each test taps afresh.
        ClickableText.lastClickTime = 0
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /** The add-device panel's car card opens the car-connect settings. */
    @Test
    fun carCardOpensCarConnectSettings() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = MoreDeviceTypesPanelFragment()
        // commitNow attaches the fragment and creates its view synchronously, so requireView below
        // does not throw.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        fragment.requireView().findViewById<android.view.View>(R.id.car_device_id_layout).performClick()

        // The intent is read from the host activity's shadow, since the fragment starts it through
        // that activity.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("oplus.intent.action.CARCONNECT_SETTINGS", started.action)
        assertEquals("com.oplus.mydevices.car", started.getStringExtra("pageSource"))
    }

    /** The flow order and the tablet's equal heights name the panel's cards by their view ids. */
    @Test
    fun layoutIdsNameThePanelCards() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val panel = DeviceTypesPanelBinding.inflate(activity.layoutInflater, null, false)
        val viewModel = MoreDeviceTypesPanelViewModel()
        // Gathers the icon ids and the device type ids for both flag values, true first and then
        // false, so both id sets are checked against one inflated panel.
        val ids = listOf(true, false).flatMap { viewModel.getLayoutIconIds(it).toList() + viewModel.getDeviceTypeIds(it) }

        // Each id must resolve inside layoutContent to a ConstraintLayout; an id that is not found
        // gives null, which also fails the is check.
        ids.forEach { assertTrue(panel.layoutContent.findViewById<android.view.View>(it) is ConstraintLayout) }
        // Index 2 of the type ids for false must name itemIphone, so reordering that list changes
        // which card the slot points at.
        assertEquals(panel.itemIphone, panel.root.findViewById(viewModel.getDeviceTypeIds(false)[2]))
    }

    /**
     * The sheet as the home screen's add-device item opens it: each device type shown has its card laid
     * out apart from the others, with a title and an icon; a tap on the TV card opens the TV discovery.
     */
    @Test
    fun theAddDeviceSheetShowsATitledRowForEachShownTypeAndATapStartsItsIntent() {
        val screen = Robolectric.buildActivity(SelectDeviceTypeActivity::class.java).setup().get()
        // Advances the main looper by 500 ms so the sheet's posted show and layout run before its
        // views are measured.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        val sheet = screen.supportFragmentManager.findFragmentByTag("bottom sheet") as COUIBottomSheetDialogFragment
        val panel = sheet.mainPanelFragment!!.requireView()
        // Keeps only the rows that are shown, so the checks hold whichever device types the sheet
        // offers.
        val rows = listOf(
            R.id.pad_device_id_layout, R.id.mac_device_id_layout, R.id.iphone_device_id_layout, R.id.tv_device_id_layout,
            R.id.watch_device_id_layout, R.id.car_device_id_layout, R.id.item_headset, R.id.health_device_id_layout,
            R.id.item_smart_home, R.id.item_pen, R.id.item_keyboard
        ).map { panel.findViewById<View>(it) }.filter { it.isShown }
        // Lists the view and all its descendants depth-first, with the view itself first.
        fun views(view: View): List<View> =
            listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        // The first TextView in that order serves as the row's title; first() throws if a row has
        // none.
        fun title(row: View) = views(row).filterIsInstance<TextView>().first().text.toString()

        assertTrue(panel.findViewById<TextView>(R.id.text_title).let { it.isShown && it.height > 0 && it.text.isNotBlank() })
        assertTrue(rows.isNotEmpty())
        rows.forEach { row ->
            assertTrue(row.width > 0 && row.height > 0 && title(row).isNotBlank())
            assertTrue(views(row).any { it is ImageView && it.drawable != null && it.width > 0 })
        }
        // The set keeps one copy of each title, so any duplicate title makes it smaller than the
        // row count.
        assertEquals(rows.size, rows.map { title(it) }.toSet().size)
        val boxes = rows.map { row ->
            IntArray(2).also { row.getLocationOnScreen(it) }.let { Rect(it[0], it[1], it[0] + row.width, it[1] + row.height) }
        }
        // Each pair of screen boxes is compared once; with three rows, row 0 is checked against
        // rows 1 and 2, and row 1 against row 2.
        boxes.forEachIndexed { i, box -> boxes.drop(i + 1).forEach { assertFalse(Rect.intersects(box, it)) } }

        val tv = panel.findViewById<View>(R.id.tv_device_id_layout)
        assertTrue(tv in rows)
        tv.performClick()
        val started = shadowOf(screen).nextStartedActivity
        assertEquals("com.oplus.linker.action.NEW_SHOW_DEVICE_DISCOVERY", started.action)
        // The default of 0 means the extra was absent; the TV card must send 5.
        assertEquals(5, started.getIntExtra("search_device_type", 0))
        ShadowLooper.idleMainLooper()
        // After idling, the sheet must no longer be added, so the tap also dismisses it.
        assertFalse(sheet.isAdded)
    }
}
