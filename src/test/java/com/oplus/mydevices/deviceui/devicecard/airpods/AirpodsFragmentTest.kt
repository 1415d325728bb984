/*
 * Builds the Bluetooth detail activity under Robolectric from an intent for a headset card and
 * checks the bottom-sheet panel it opens. Before the activity is built, the test overrides the
 * support property, registers the application context in Koin, runs CardsApplication.setup and
 * grants both Bluetooth permissions. The assertions read the panel's views only after the main
 * looper has been drained. The After hook stops Koin so the next test's startKoin starts from an
 * empty global context.
 */
package com.oplus.mydevices.deviceui.devicecard.airpods

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.core.R
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.oplus.mydevices.bluetooth.BlueToothDetailActivity
import com.oplus.mydevices.deviceui.devicecard.view.IconTextSelector
import com.oplus.mydevices.CardsApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AirpodsFragmentTest {
    @After
    fun tearDown() {
        // Runs after every test, because startKoin throws if a global Koin context is already
        // running.
        stopKoin()
    }

    @Test
    fun detailPageOpensTheAirpodsPanelWithTheNoiseModesOfItsMask() {
        // Overridden before the activity exists, so any read of the property during creation sees
        // true.
        ShadowSystemProperties.override("persist.bluetooth.airpods_support", "true")
        val context = RuntimeEnvironment.getApplication()
        startKoin { modules(module { single<Context> { context } }) }
        CardsApplication.setup(context)
        // Granted before buildActivity, because setup() runs onCreate through onResume in one
        // call.
        shadowOf(context).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN")
        val intent = Intent(context, BlueToothDetailActivity::class.java)
            .putExtra("device_mac_info", "00:11:22:33:44:55")
            .putExtra("device_title", "AirPods Pro")
            .putExtra("device_type", "bt-airpods")
            // The card's feature mask: noise control, adaptive noise, noise off and transparency.
            .putExtra("mask", 0x4 or 0x8 or 0x200 or 0x400)
        val activity = Robolectric.buildActivity(BlueToothDetailActivity::class.java, intent).setup().get()
        // Drains posted work so the panel fragment added during startup is attached and has a view
        // before the lookups below.
        shadowOf(Looper.getMainLooper()).idle()

        // If the tag is missing or holds another fragment type, the cast fails the test with an
        // exception rather than an assertion message.
        val sheet = activity.supportFragmentManager.findFragmentByTag("bottom sheet") as COUIBottomSheetDialogFragment
        val panel = sheet.mainPanelFragment
        assertTrue(panel is AirpodsFragment)
        val root = panel.requireView()
        assertEquals("AirPods Pro", root.findViewById<TextView>(R.id.title_text)!!.text.toString())
        val selector = root.findViewById<IconTextSelector>(R.id.airpods_func_settings)!!
        // Noise cancel, adaptive, off, transparency; the stock stack reports no noise mode, so
        // the panel falls back to "off".
        assertEquals(listOf(2, 4, 1, 3), selector.items.map { it.type })
        // Position 2 in the list above holds type 1, which is the off mode the preceding comment
        // says the panel falls back to.
        assertEquals(2, selector.selectedPosition)
        // Not connected: the connect row shows, the battery section is hidden
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.row_primary)!!.visibility)
        // INVISIBLE rather than GONE, so the section keeps its space in the layout while hidden.
        assertEquals(View.INVISIBLE, root.findViewById<View>(R.id.row_section5)!!.visibility)
        // and the settings row is disabled.
        assertFalse(root.findViewById<View>(R.id.row_actions)!!.isEnabled)
    }
}
