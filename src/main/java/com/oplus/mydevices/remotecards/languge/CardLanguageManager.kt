/*
 * Keeps card language in step with the device. create registers this object for configuration and
 * network callbacks and starts one languageUsecase.syncLanguage call on workScope. Later callbacks
 * trigger further syncs or locale updates, and release unregisters both listeners that create
 * added.
 */
package com.oplus.mydevices.remotecards.languge

import android.content.res.Configuration
import app.core.LanguageUsecase
import app.core.Logger2
import app.core.BaseSource
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.NetworkMonitorWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class CardLanguageManager(
    private val languageUsecase: LanguageUsecase,
    private val workScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
): BaseSource, BaseApplication.ConfigurationListener, NetworkMonitorWrapper.NetworkStateListener {

    /**
     *----------Public Method----------
     */

    /**
     * Create
     */
    override fun create() {
        Logger2.debug(TAG, "create")
        BaseApplication.addListener(this)
        NetworkMonitorWrapper.addListener(this)
        // The first sync runs on workScope, which by default uses Dispatchers.Default with a
        // SupervisorJob, so create returns without waiting for it.
        workScope.launch {
            languageUsecase.syncLanguage()
        }
    }

    /**
     * Release
     */
    override fun release() {
        Logger2.debug(TAG, "release")
        BaseApplication.removeListener(this)
        NetworkMonitorWrapper.removeListener(this)
    }

    override fun onStateChanged(state: NetworkMonitorWrapper.NetworkType) {
        Logger2.debug(TAG, "onStateChange: $state")
        // Any state other than NO_NETWORK triggers a sync on the callback's own thread, including
        // a switch between two connected types.
        if (state != NetworkMonitorWrapper.NetworkType.NO_NETWORK) {
            languageUsecase.syncLanguage()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Logger2.debug(TAG, "onConfigChanged")
        // Runs on every configuration change that reaches this listener, not only on locale
        // changes.
        languageUsecase.onLocaleChanged()
    }

    companion object {
        private const val TAG = "CardLanguageManager"
    }
}
