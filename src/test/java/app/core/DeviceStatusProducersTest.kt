/*
 * Tests the main status text that the processor from DeviceStatusFactory produces for a
 * DeviceInfo, comparing it with the app's string resources. The status helper picks a processor
 * for the device and asks it for a status with true as the second argument, returning only the
 * main line.
 */
package app.core

import android.app.Application
import com.heytap.mydevices.core.controlcenter.producer.devicestatus.DeviceStatusFactory
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.device.SynergyCoordinationState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceStatusProducersTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun status(info: DeviceInfo) =
        DeviceStatusFactory.createStatusProcessor(context, info).produceStatus(info, true).mainStatus

    /** A classic device's status line follows its connect state; a casting TV says so. */
    @Test
    fun classicStatusFollowsConnectState() {
        // A connecting device shows the connecting text, and a disconnected one shows the offline
        // text.
        assertEquals(context.getString(StringRes.status_connecting),
            status(DeviceInfo("watch", connectState = ConnectState.CONNECTING)))
        assertEquals(context.getString(StringRes.status_offline),
            status(DeviceInfo("watch", connectState = ConnectState.DISCONNECTED)))
        // A TV in the coordinated state whose synergy type is CAST shows the casting text rather
        // than a connect-state text.
        val tv = DeviceInfo("tv", connectState = ConnectState.COORDINATED, type = DeviceType.TV,
            deviceStatusData = DeviceInfo.DeviceStatusData(synergyCoordinationType = SynergyCoordinationState.CAST))
        assertEquals(context.getString(StringRes.status_casting), status(tv))
        // A connected car shows the plain connected text.
        assertEquals(context.getString(StringRes.connected),
            status(DeviceInfo("car", connectState = ConnectState.CONNECTED, type = DeviceType.CAR)))
    }
}
