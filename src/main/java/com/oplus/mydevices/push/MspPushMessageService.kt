/*
 * Resyncs paired devices when a push message arrives. Process flag 16 is set before the sync
 * starts and cleared only after syncPairedDevices returns, so it is raised while a sync is
 * pending.
 */
package com.oplus.mydevices.push

import android.content.Context
import app.core.Logger2
import app.core.PairedDeviceUsecase
import app.core.ProcessManager
import com.heytap.msp.push.mode.b
import com.heytap.msp.push.service.a_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MspPushMessageService : a_2(),KoinComponent {
    /**
     * Both fields use Koin's lazy inject, so Koin must provide these types before processMessage
     * first touches them.
     */
    private val pairedDeviceUsecase: PairedDeviceUsecase by inject()
    private val pushSettings: ProcessManager by inject()

    companion object{
        private const val TAG = "MspPushMessageService"
    }

    override fun onCreate() {
        Logger2.debug(TAG , "onCreate()")
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.debug(TAG , "onDestroy()")
    }


    override fun processMessage(context: Context, message: b) {
        val payload = message.b()
        pushSettings.setProcessFlag(16, true)
        Logger2.debug(TAG, "processMessage $payload")
        // The new scope is not tied to this service, so processMessage returns at once and the
        // sync carries on regardless of onDestroy.
        CoroutineScope(Dispatchers.IO).launch {
            pairedDeviceUsecase.syncPairedDevices()
            pushSettings.setProcessFlag(16, false)
        }
    }
}
