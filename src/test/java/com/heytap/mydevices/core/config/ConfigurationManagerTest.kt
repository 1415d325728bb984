/*
 * Checks ConfigurationManager under Robolectric. Each app's DEVICE_INFO provider is registered in
 * the shadow package manager. A fake AgentManager records the lifecycle callbacks, and a fake
 * device-app list decides which packages count. The tests call create() before reading configs or
 * registering observers, and release() at the end. The last test parses a config XML through
 * ConfigXmlParser, with Koin started for the length of the parse.
 */
package com.heytap.mydevices.core.config

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.pm.ProviderInfo
import android.os.Bundle
import android.os.IInterface
import app.core.AgentManager
import app.core.CardsLifecycle
import app.core.ConfigObserver
import app.core.DeviceAppConfigManagerApi
import app.core.DeviceObserver
import app.core.IAppAgent
import app.core.R
import com.oplus.mydevices.domain.entities.config.DeviceApp
import com.oplus.mydevices.domain.entities.config.DeviceAppConfig
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigurationManagerTest {

    /**
     * An AgentManager whose only state is the list of registered CardsLifecycle callbacks. The
     * test can then see create() add the manager and release() take it out again. Every query
     * answers empty or null.
     */
    private class Agents : AgentManager {
        val callbacks = mutableListOf<CardsLifecycle>()
        override fun onRemoteConnected(pid: Int, binder: IInterface, pkg: String, extra: Bundle?, forceUpdate: Boolean) {}
        override fun getAllAgents(): List<IAppAgent> = emptyList()
        override fun registerAgentEventCallback(callback: CardsLifecycle) { callbacks.add(callback) }
        override fun unregisterAgentEventCallback(callback: CardsLifecycle) { callbacks.remove(callback) }
        override fun getDeviceObserver(pkg: String): DeviceObserver? = null
        override fun setDeviceObserver(pkg: String, observer: DeviceObserver) {}
        override fun removeDeviceObserver(pkg: String) {}
        override fun requestAudioFocus(pid: Int, extra: Bundle?): Bundle = Bundle()
    }

    /** Only the package that the device-app list holds. */
    private class Supported(private val pkg: String) : DeviceAppConfigManagerApi {
        override fun findDeviceApp(packageName: String): DeviceApp? = null
        override fun isDetailPanelSupported(packageName: String) = false
        /**
         * True only for the package given to the constructor. With "com.example.watch", the
         * provider of "com.example.other" is found but its package is not supported.
         */
        override fun hasDeviceApp(packageName: String) = packageName == pkg
        override fun getDeviceAppList(): List<DeviceApp> = emptyList()
    }

    /**
     * Makes a provider look installed: a ProviderInfo with the given authority plus an intent
     * filter for the DEVICE_INFO action, both on the shadow package manager. Only the registration
     * exists here, so the test checks the authority and path of the resulting config.
     */
    private fun addDeviceInfoProvider(pkg: String, authority: String) {
        val context = RuntimeEnvironment.getApplication()
        val provider = ProviderInfo().apply {
            packageName = pkg
            name = "$pkg.DeviceInfoProvider"
            this.authority = authority
        }
        val pm = shadowOf(context.packageManager)
        pm.addOrUpdateProvider(provider)
        pm.addIntentFilterForProvider(
            ComponentName(pkg, provider.name),
            IntentFilter("oplus.devicecards.action.DEVICE_INFO")
        )
    }

    /**
     * At the core's start the configs of the device apps are read from their DEVICE_INFO providers,
     * only for the apps the device-app list supports; each config names its provider's authority and
     * the device table. Release forgets them and leaves the agent callbacks.
     */
    @Test
    fun createReadsTheSupportedDeviceAppsProviders() {
        addDeviceInfoProvider("com.example.watch", "com.example.watch.devices")
        addDeviceInfoProvider("com.example.other", "com.example.other.devices")
        val agents = Agents()
        val manager = ConfigurationManager(agents, RuntimeEnvironment.getApplication(), Supported("com.example.watch"))

        manager.create()

        // single() fails unless exactly one config came out. Two providers are registered, and
        // only the supported watch package may give one.
        val config = manager.getAllAppConfigs().single()
        assertEquals("com.example.watch", config.packageName)
        assertEquals("com.example.watch.devices", config.authority)
        assertEquals("device_info_table_new", config.path)
        // The manager itself must be the one callback, registered exactly once.
        assertEquals(listOf<CardsLifecycle>(manager), agents.callbacks)

        // release() must both empty the configs and unregister the callback. The unsupported
        // package never gets a config, before or after.
        manager.release()
        assertEquals(0, manager.getAllAppConfigs().size)
        assertEquals(0, agents.callbacks.size)
        assertNull(manager.getAppConfig("com.example.other"))
    }

    /** An observer registered after the configs were read gets them once; earlier ones are not told again. */
    @Test
    fun observerRegisteredAfterCreateAloneGetsTheConfigs() {
        addDeviceInfoProvider("com.example.watch", "com.example.watch.devices")
        val manager = ConfigurationManager(Agents(), RuntimeEnvironment.getApplication(), Supported("com.example.watch"))
        manager.create()
        val calls = mutableListOf<String>()
        // Each observer only appends its name, so calls shows which observers were told and in
        // what order.
        fun observer(name: String) = object : ConfigObserver {
            override fun onConfigsChanged(configs: List<DeviceAppConfig>) { calls.add(name) }
            override fun onPackageQueried(packageName: String) {}
        }

        manager.registerObserver(observer("first"))
        manager.registerObserver(observer("second"))

        // Each registration notifies only the new observer. Had the second registration
        // re-notified the first, calls would read first, first, second.
        assertEquals(listOf("first", "second"), calls)
    }

    /** A config XML whose root is another tag is read to its end and gives the default values. */
    @Test
    fun configXmlWithAnotherRootGivesTheDefaults() {
        val context: Context = RuntimeEnvironment.getApplication()
        // Koin is started with the application as its only Context binding. stopKoin runs in
        // finally, so a failing assertion cannot leave Koin started when the next test calls
        // startKoin.
        startKoin { modules(module { single<Context> { context } }) }
        try {
            // The parse runs on a daemon thread behind a FutureTask. If the parser never reaches
            // the end of the document, get with its 20 second limit fails the test with a
            // TimeoutException instead of hanging, and the daemon flag keeps the stuck thread from
            // holding the JVM open.
            val parse = FutureTask { ConfigXmlParser(context.packageName, R.xml.file_paths).parseConfig() }
            Thread(parse).apply { isDaemon = true }.start()
            // A null result gives null through ?. and fails the comparison with 0 instead of
            // throwing.
            assertEquals(0L, parse.get(20, TimeUnit.SECONDS)?.version)
        } finally {
            stopKoin()
        }
    }
}
