/*
 * Keeps push registration and the paired-device list in step with user setup, clock changes and
 * account state. create attaches a time listener, registers at once or waits for setup to finish,
 * and subscribes to account status, all only if the audio switch feature is available. Login
 * registers and then syncs paired devices. Logout unregisters the stored registerId, blanks it and
 * clears paired devices. release detaches every listener create may have added.
 */
package com.oplus.mydevices.push

import android.content.Context
import app.core.AccountStatusListener
import app.core.AccountManagerApi
import app.core.ContentSource
import app.core.Logger2
import app.core.PairedDeviceUsecase
import app.core.SharedPreferenceManager
import com.heytap.mydevices.common.utils.APPFeatureUtils
import com.heytap.mydevices.common.utils.SetUpMonitorWrapper
import com.heytap.mydevices.core.receiver.TimeReceiver
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PushManager(
    private val appContext: Context,
    private val pairedDeviceUsecase: PairedDeviceUsecase,
    private val accountManager: AccountManagerApi,
    private val pushRegister: PushRegister,
    private val timeReceiver: TimeReceiver,
    private val ioDispatcher: CoroutineDispatcher
): ContentSource , AccountStatusListener {
    companion object {
        private const val TAG = "PushManager"
    }

    /**
     * Lazy fields give create and release the same instances, so removal matches what was added.
     */
    private val timeChangedListener by lazy { createTimeChangedListener() }

    private val setUpObserver by lazy { createSetUpObserver() }

    private fun createTimeChangedListener(): TimeReceiver.TimeListener {
        return object : TimeReceiver.TimeListener {
            override fun onTimeChanged() {
                CoroutineScope(ioDispatcher).launch {
                    // Waits 10000 ms (10 s) after a clock change before registering; each change
                    // starts its own delayed registration.
                    delay(10000)
                    pushRegister.register(appContext)
                }
            }
        }
    }

    fun createSetUpObserver(): SetUpMonitorWrapper.SetUpListener{
        return object : SetUpMonitorWrapper.SetUpListener {
            override fun onSetUpChanged() {
                CoroutineScope(ioDispatcher).launch {
                    // The observer stays attached after firing, so every later setup change also
                    // registers after 10 s, until release removes it.
                    delay(10000)
                    pushRegister.register(appContext)
                }
            }
        }
    }

    override fun create() {
        Logger2.debug(TAG , "create")
        // With the feature unavailable, nothing is attached and no registration happens.
        if(!APPFeatureUtils.isAudioSwitchAvailable){
            return
        }
        timeReceiver.addListener(timeChangedListener)
        if(SetUpMonitorWrapper.isUserSetupComplete()){
            pushRegister.register(appContext)
        }else{
            SetUpMonitorWrapper.addObserver(setUpObserver)
        }
        accountManager.addAccountStatusListener(this, true)
    }

    override fun onLogin() {
        Logger2.info(TAG , "onLogin")
        CoroutineScope(ioDispatcher).launch {
            pushRegister.register(appContext)
            // Both calls run in one coroutine, so the sync starts only after register returns.
            pairedDeviceUsecase.syncPairedDevices()
        }
    }

    override fun onLogout() {
        Logger2.info(TAG , "onLogout")
        CoroutineScope(ioDispatcher).launch {
            // An empty default means a missing key skips unregistration, while the key is still
            // reset and devices are cleared.
            val registerId = SharedPreferenceManager.getStringSuspend(appContext,
                "my_device","registerId","")
            if(registerId.isNotEmpty()){
                pushRegister.unRegisterPushId(registerId)
            }
            SharedPreferenceManager.putString(appContext,"my_device","registerId","")
            pairedDeviceUsecase.clearPairedDevices()
        }
    }

    override fun release() {
        Logger2.debug(TAG , "release.")
        timeReceiver.removeListener(timeChangedListener)
        accountManager.removeAccountStatusListener(this)
        SetUpMonitorWrapper.removeObserver(setUpObserver)
    }
}
