/*
 * Writes a SynergyDeviceInfoInternal into a Parcel and reads it back, the same path it takes
 * across Binder. It then checks that the copy equals the original and that toString() leaves out
 * the colon-separated address strings.
 */
package com.oplus.linker.devicemanager.device

import android.app.Application
import android.os.Parcel
import com.oplus.padconnect.devicecenter.device.DevicePropertyInternal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SynergyDeviceInfoInternalTest {

    @Test
    fun aSynergyDeviceCrossesTheBinderIntactAndLogsWithoutItsAddresses() {
        val device = SynergyDeviceInfoInternal(
            "pad-0001", "Pad", null, "AA:BB:CC:DD:EE:01", "p1", "m1", "com.oplus.pad",
            0x100, 2, 1, 8, 3,
            arrayListOf(DevicePropertyInternal("screen", "on", "pad-0001")),
            "AA:BB:CC:DD:EE:02", null, "AA:BB:CC:DD:EE:03", "192.168.1.9", "le-1", "oaf-1"
        )

        val parcel = Parcel.obtain()
        device.writeToParcel(parcel, 0)
        // Rewinds to the start; reading without this would start at the end of what was written.
        parcel.setDataPosition(0)
        val received = SynergyDeviceInfoInternal.createFromParcel(parcel)
        // Recycled only after createFromParcel has read everything it needs.
        parcel.recycle()

        assertEquals(device, received)
        val logged = received.toString()
        // The logged text is used as the failure message, so a failing run shows what leaked.
        assertFalse(logged, logged.contains("AA:BB:CC:DD:EE"))
    }
}
