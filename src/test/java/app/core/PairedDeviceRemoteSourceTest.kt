/*
 * Checks that PairedDeviceRemoteSource forwards single-device calls to AccountDeviceAction and
 * refuses batch saves. RecordingAction logs each call it receives and returns fixed successful
 * responses. That lets the test compare both the forwarded data and the order of the calls.
 */
package app.core

import android.app.Application
import com.oplus.mydevices.domain.entities.linkage.PairedDevice
import com.oplus.mydevices.domain.entities.response.BaseResponse
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PairedDeviceRemoteSourceTest {

    private class RecordingAction : AccountDeviceAction {
        val calls = mutableListOf<String>()
        /**
         * Returned as is by getBoundDevice, so the test can check by identity that the source
         * passes the response through unchanged.
         */
        val bound = BaseResponse(0, "", listOf(PairedDevice("d1")))
        override suspend fun bindDevice(device: PairedDevice): BaseResponse<String> {
            calls += "bind:${device.deviceId}"; return BaseResponse(0, "", "ok")
        }
        override suspend fun updateDevice(device: PairedDevice): BaseResponse<Boolean> {
            calls += "update:${device.deviceId}"; return BaseResponse(0, "", true)
        }
        override suspend fun getBoundDevice(): BaseResponse<List<PairedDevice>>? {
            calls += "get"; return bound
        }
        override suspend fun unbindDevice(devices: List<*>?): BaseResponse<Boolean> {
            calls += "unbind:$devices"; return BaseResponse(0, "", true)
        }
    }

    @Test
    fun singleDeviceCallsReachTheAccountActionAndBatchSaveIsRefused() = runBlocking {
        val action = RecordingAction()
        val source = PairedDeviceRemoteSource(action)

        // The keepOld and removeOld flags do not show up in the recorded calls; only the device id
        // reaches the action.
        assertEquals("ok", source.savePairedDevice(PairedDevice("d1"), keepOld = true).data)
        assertEquals(true, source.updatePairedDevice(PairedDevice("d2"), removeOld = true).data)
        assertSame(action.bound, source.getAllPairedDevices())
        // The id list reaches unbindDevice unchanged and prints as [a, b].
        source.unbindDevices(listOf("a", "b"))
        assertEquals(listOf("bind:d1", "update:d2", "get", "unbind:[a, b]"), action.calls)

        // A batch save answers code 1 without calling the action, so the log stays at four
        // entries.
        val batch = source.savePairedDeviceList(listOf(PairedDevice("d3")), keepOld = false)
        assertEquals(1, batch.code)
        assertEquals(4, action.calls.size)
    }
}
