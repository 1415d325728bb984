/*
 * Checks that a push message makes MspPushMessageService sync paired devices, with process flag 16
 * set for the length of the sync. Fakes for the paired-device store and the ProcessManager are
 * registered in Koin. They write into one shared, thread-safe event list. A latch released when
 * any flag is cleared lets the test wait for the work, which can end after processMessage returns.
 */
package com.oplus.mydevices.push

import android.app.Application
import app.core.PairedDeviceStore
import app.core.ProcessManager
import app.core.PairedDeviceUsecase
import com.heytap.msp.push.mode.b
import com.oplus.mydevices.domain.entities.linkage.PairedDevice
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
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
class MspPushMessageServiceTest {

    /**
     * Synchronised, because the events may be added from a thread other than the test's.
     */
    private val events = java.util.Collections.synchronizedList(mutableListOf<String>())
    /**
     * Released by the first call that clears a flag. That marks the end of the push handling.
     */
    private val flagCleared = CountDownLatch(1)

    /**
     * Store whose only recorded action is the remote sync. Every other member returns an empty or
     * neutral answer.
     */
    private inner class SyncingStore : PairedDeviceStore {
        override suspend fun getDbPairedDeviceById(deviceId: String): PairedDevice? = null
        override suspend fun getDbBoundPairedDevices(): MutableList<PairedDevice> = mutableListOf()
        override suspend fun savePairedDevice(targetDevice: PairedDevice, from: Int): Int = 0
        override suspend fun unbindDevice(targetDevice: PairedDevice, from: Int): Int = 0
        override suspend fun invalidateBoundDevice(device: PairedDevice, from: Int): Int = 0
        override suspend fun clearLocal(): Boolean = true
        // Records "sync" and reports success.
        override suspend fun syncRemotePairedDevices(): Boolean { events += "sync"; return true }
        override suspend fun checkSpPairedDevice() {}
        override fun addListener(listener: PairedDeviceStore.Listener) {}
        override fun removeListener(listener: PairedDeviceStore.Listener) {}
    }

    /**
     * Records every flag change as "flag N=enabled" and releases the latch when a flag is cleared.
     */
    private inner class Flags : ProcessManager {
        override fun create() {}
        override fun release() {}
        override fun setProcessFlag(flag: Int, enabled: Boolean) {
            events += "flag $flag=$enabled"
            if (!enabled) flagCleared.countDown()
        }
    }

    @After
    fun tearDown() {
        // Stops the Koin context started inside the test, so the next test can start its own.
        stopKoin()
    }

    @Test
    fun aPushMessageSyncsThePairedDevicesWhileTheProcessFlagIsSet() {
        // The service gets the use case and the process manager from Koin, so both must be
        // registered before processMessage runs.
        startKoin {
            modules(module {
                single { PairedDeviceUsecase(SyncingStore()) }
                single<ProcessManager> { Flags() }
            })
        }

        // Sends the service a message whose JSON body has the type "bind".
        MspPushMessageService().processMessage(RuntimeEnvironment.getApplication(), b("{\"type\":\"bind\"}"))

        // Waits up to five seconds for the flag to be cleared. The assertion after it fails if
        // that never happens.
        assertTrue(flagCleared.await(5, TimeUnit.SECONDS))
        // The order shows the flag was set before the sync and cleared after it.
        assertEquals(listOf("flag 16=true", "sync", "flag 16=false"), events.toList())
    }
}
