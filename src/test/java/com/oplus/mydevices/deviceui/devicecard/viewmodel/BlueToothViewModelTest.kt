/*
 * Feeds connect states into BlueToothViewModel and checks that the LiveData, the headset connect
 * flow and the enabled flag follow them. The main looper is drained after each change, so any
 * update posted to it is applied before the values are read.
 */
package com.oplus.mydevices.deviceui.devicecard.viewmodel

import android.bluetooth.BluetoothProfile
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BlueToothViewModelTest {
    @Test
    fun connectStateReachesTheDetailPanelAndEnablesItsSettings() {
        val viewModel = BlueToothViewModel()
        shadowOf(Looper.getMainLooper()).idle()
        // A fresh view model starts disabled; the connected state turns it on, and the
        // disconnected state turns it off again.
        assertFalse(viewModel.enabledFlow.value)

        viewModel.setConnectState(BluetoothProfile.STATE_CONNECTED)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(BluetoothProfile.STATE_CONNECTED, viewModel.connectStateLiveData.value)
        assertEquals(BluetoothProfile.STATE_CONNECTED, viewModel.airpodsConnectFlow.value)
        assertTrue(viewModel.enabledFlow.value)

        viewModel.setConnectState(BluetoothProfile.STATE_DISCONNECTED)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(viewModel.enabledFlow.value)
    }
}
