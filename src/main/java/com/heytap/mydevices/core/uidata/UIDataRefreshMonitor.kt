/*
 * Watches the device's configuration, network state and, when supported, language resources, and
 * turns their changes into callbacks for registered DeviceEventSource listeners. init subscribes
 * to the sources and takes a first RefreshParam snapshot, and release unsubscribes. Each source
 * callback runs on a new coroutine on the IO dispatcher. It rebuilds the full RefreshParam from
 * current system state and passes it to onParamChanged. That method compares the new snapshot with
 * the stored one under a lock, then stores it as the baseline for the next comparison.
 */
package com.heytap.mydevices.core.uidata

import android.content.Context
import android.content.res.Configuration
import app.core.DeviceEventSource
import app.core.LanguageUsecase
import app.core.Logger2
import app.core.LanguageRepositoryApi
import app.core.AttrIds
import app.core.ColorIds
import app.core.ThemeUtils
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.NetworkMonitorWrapper
import com.heytap.mydevices.common.utils.SmartEngineCompat
import com.oplus.mydevices.domain.entities.config.RefreshParam
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class UIDataRefreshMonitor(
    private val context: Context,
    private val languageUsecase: LanguageUsecase,
    private val smartEngineCompat: SmartEngineCompat,
    private val ioDispatchers: CoroutineDispatcher
) : DeviceEventSource, NetworkMonitorWrapper.NetworkStateListener, LanguageRepositoryApi.Callback,
    BaseApplication.ConfigurationListener {

    /**
     * Copy-on-write, so notify loops iterate a snapshot and listeners may add or remove themselves
     * during a callback.
     */
    private val listeners = CopyOnWriteArrayList<DeviceEventSource.Listener>()

    /**
     * Last snapshot delivered; null until init runs.
     */
    private var currentParam: RefreshParam? = null

    override fun init() {
        Logger2.i(TAG, "init")
        BaseApplication.addListener(this)
        NetworkMonitorWrapper.addListener(this)
        if (smartEngineCompat.canUseEngineFeature()) {
            // Language-resource callbacks are only subscribed when the engine feature is
            // available.
            languageUsecase.addListener(this)
        }
        currentParam = getCurrentRefreshParam()
    }

    override fun release() {
        Logger2.i(TAG, "release")
        BaseApplication.removeListener(this)
        NetworkMonitorWrapper.removeListener(this)
        languageUsecase.removeListener(this)
    }

    override fun addListener(listener: DeviceEventSource.Listener) {
        // addIfAbsent keeps a listener registered twice from receiving each event twice.
        listeners.addIfAbsent(listener)
    }

    override fun removeListener(listener: DeviceEventSource.Listener) {
        listeners.remove(listener)
    }

    // Notifies only the listeners whose part of the state actually changed
    @Synchronized
    private fun onParamChanged(newParam: RefreshParam) {
        Logger2.d(TAG, "newParam = $newParam,oldParam=$currentParam")
        // With no earlier snapshot, the network callback always fires, even if connectivity is
        // unchanged.
        if ((currentParam == null) || (newParam.isNetworkConnected != currentParam?.isNetworkConnected)) {
            notifyNetworkChange(newParam)
        }
        if (newParam.locale != currentParam?.locale) {
            notifyLanguageChanged(newParam)
        }
        // Catches the remaining fields (uiMode, density, font scale, theme colour), since network
        // and locale are handled above.
        if (!newParam.equalsExcludeNetworkAndLocalStatus(currentParam)) {
            notifyRefreshUIData(newParam)
        }
        currentParam = newParam
    }

    override fun getCurrentRefreshParam(): RefreshParam {
        Logger2.i(TAG, "getCurrentRefreshParam")
        val configuration = context.resources.configuration
        // Locale is encoded as language_country, for example "en_US".
        return RefreshParam(
            configuration.uiMode,
            configuration.densityDpi,
            "${Locale.getDefault().language}_${Locale.getDefault().country}",
            configuration.fontScale,
            ThemeUtils.getAttrColor(context, AttrIds.colorTheme, ColorIds.themeColor),
            NetworkMonitorWrapper.isNetworkAvailable(context)
        )
    }

    /**
     * The network type passed in is not used; connectivity is re-queried through
     * isNetworkAvailable.
     */
    override fun onStateChanged(state: NetworkMonitorWrapper.NetworkType) {
        CoroutineScope(ioDispatchers).launch {
            onParamChanged(getCurrentRefreshParam())
        }
    }

    private fun notifyRefreshUIData(refreshParam: RefreshParam) {
        Logger2.i(TAG, "notifyRefreshUIData")
        synchronized(listeners) {
            listeners.forEach { it.onRefresh(refreshParam) }
        }
    }

    private fun notifyLanguageChanged(refreshParam: RefreshParam) {
        Logger2.i(TAG, "notifyLanguageChanged")
        synchronized(listeners) {
            listeners.forEach { it.onLanguageChanged(refreshParam) }
        }
    }

    private fun notifyNetworkChange(refreshParam: RefreshParam) {
        Logger2.i(TAG, "notifyNetworkChange")
        synchronized(listeners) {
            listeners.forEach { it.onNetworkChanged(refreshParam) }
        }
    }

    override fun onLangResChanged() {
        CoroutineScope(ioDispatchers).launch {
            // Skips the comparison and leaves currentParam unchanged, so listeners always get a
            // refresh even when no field differs.
            notifyRefreshUIData(getCurrentRefreshParam())
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        //主题色，语言等
        CoroutineScope(ioDispatchers).launch {
            onParamChanged(getCurrentRefreshParam())
        }

    }

    companion object {
        private const val TAG = "UIDataRefreshMonitor"

    }

}
