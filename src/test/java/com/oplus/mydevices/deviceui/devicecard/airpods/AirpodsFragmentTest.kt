package com.oplus.mydevices.deviceui.devicecard.airpods

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.oplus.mydevices.deviceui.devicecard.view.IconTextSelector
import com.oplus.mydevices.deviceui.devicecard.viewmodel.BlueToothViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AirpodsFragmentTest {
    @Test
    fun panelListsTheNoiseModesOfTheMaskAndSelectsOffWhileDisconnected() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val viewModel = ViewModelProvider(activity)[BlueToothViewModel::class.java]
        viewModel.setBluetoothMac("00:11:22:33:44:55")
        viewModel.deviceName = "AirPods Pro"
        // The card's feature mask: noise control, adaptive noise, noise off and transparency.
        viewModel.cardPosition = 0x4 or 0x8 or 0x200 or 0x400

        val fragment = AirpodsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val root = fragment.requireView()
        val selector = root.findViewById<IconTextSelector>(app.core.R.id.airpods_func_settings)
        // Noise cancel, adaptive, off, transparency; the stock stack reports no noise mode, so
        // the panel falls back to "off".
        assertEquals(listOf(2, 4, 1, 3), selector.items.map { it.type })
        assertEquals(2, selector.selectedPosition)
        assertEquals(View.VISIBLE, selector.visibility)
        // Not connected: the connect row shows and the battery section is hidden.
        assertEquals(View.VISIBLE, root.findViewById<View>(app.core.R.id.row_primary).visibility)
        assertEquals(View.INVISIBLE, root.findViewById<View>(app.core.R.id.row_section5).visibility)
        assertEquals("AirPods Pro", root.findViewById<android.widget.TextView>(app.core.R.id.title_text).text.toString())
    }
}
