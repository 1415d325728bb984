/*
 * Moves one AirpodsBluetoothStore through ear-detection settings and checks
 * isNoiseCancellationAvailable after each step. The store keeps every setting between calls, so
 * the order of the steps matters.
 */
package app.core

import android.app.Application
import android.content.Context
import com.heytap.mydevices.core.bluetooth.AirpodsBluetoothManager
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AirpodsBluetoothStoreTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun noiseCancellationNeedsBothBudsInUnlessOneBudIsAllowedOrTheWearStateIsUnknown() {
        startKoin { modules(module { single<Context> { RuntimeEnvironment.getApplication() } }) }
        val store = AirpodsBluetoothStore(AirpodsBluetoothManager())

        // Before the AirPods report ear detection, nothing is refused.
        assertTrue(store.isNoiseCancellationAvailable())

        store.setWearDetectionSupported(true)
        store.setWearSwitchState(1)
        // Detection supported, switch on and wear status (1, 0): this is the one refused case in
        // the sequence.
        store.setWearStatus(1, 0)
        assertFalse(store.isNoiseCancellationAvailable())

        store.setWearStatus(1, 1)
        assertTrue(store.isNoiseCancellationAvailable())

        // Status (0, 1) with setMonauralSwitchSupport(1) is allowed, even though the two values
        // are not both 1.
        store.setWearStatus(0, 1)
        store.setMonauralSwitchSupport(1)
        assertTrue(store.isNoiseCancellationAvailable())

        store.setMonauralSwitchSupport(0)
        // With the wear switch off, the status (0, 1) left from the step before no longer refuses.
        store.setWearSwitchState(0)
        assertTrue(store.isNoiseCancellationAvailable())
    }
}
