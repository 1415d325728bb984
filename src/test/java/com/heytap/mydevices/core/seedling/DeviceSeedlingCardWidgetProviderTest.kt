/*
 * Tests how DeviceSeedlingCardWidgetProvider.call handles capsule button clicks and the host's
 * show and hide. Koin holds a SeedlingCardHelper and a recording CapsuleCardClickApi, and the
 * provider reaches both through it, so Koin is started before the provider is built. The test then
 * reads the recorded clicks and the helper's capsuleShow flag.
 */
package com.heytap.mydevices.core.seedling

import android.app.Application
import android.os.Bundle
import app.core.CachePathProvider
import app.core.CapsuleCardClickApi
import app.core.DeviceIconConverterApi
import app.core.DeviceRegistry
import com.oplus.mydevices.domain.entities.linkage.CapsuleType
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceSeedlingCardWidgetProviderTest {

    /**
     * Records each click as "connect:id" or "active:id", in call order.
     */
    private class Clicks : CapsuleCardClickApi {
        val clicks = mutableListOf<String>()
        override fun clickConnectButton(deviceId: String) { clicks.add("connect:$deviceId") }
        override fun clickActiveButton(deviceId: String) { clicks.add("active:$deviceId") }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * The click extras name the device under "id" and the capsule kind under "type", as a
     * CapsuleType typeName.
     */
    private fun button(deviceId: String, type: String) = Bundle().apply {
        putString("id", deviceId)
        putString("type", type)
    }

    /**
     * The capsule's button click connects or activates its device (other capsule types do nothing),
     * and the host's show and hide set whether capsule updates are pushed.
     */
    @Test
    fun capsuleButtonsAndVisibilityReachTheCore() {
        // Every method of this proxy returns null; it only fills the helper's constructor
        // argument.
        val icons = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DeviceIconConverterApi::class.java)) { _, _, _ -> null } as DeviceIconConverterApi
        // Both the base and the cache path are "/tmp".
        val paths = object : CachePathProvider {
            override fun getBasePath() = "/tmp"
            override fun getCachePath() = "/tmp"
        }
        val clicks = Clicks()
        val koin = startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(module {
                single { SeedlingCardHelper(icons, DeviceRegistry(null), paths) }
                single<CapsuleCardClickApi> { clicks }
            })
        }.koin
        // The single helper from Koin, which the provider updates on show and hide.
        val helper = koin.get<SeedlingCardHelper>()
        val provider = Robolectric.buildContentProvider(DeviceSeedlingCardWidgetProvider::class.java).create().get()

        provider.call("btnOnClick", "card", button("buds", CapsuleType.CONNECT.typeName))
        provider.call("btnOnClick", "card", button("watch", CapsuleType.SET_ACTIVE.typeName))
        // A DISCONNECT capsule records no click, so only the first two calls appear, in order.
        provider.call("btnOnClick", "card", button("pad", CapsuleType.DISCONNECT.typeName))
        assertEquals(listOf("connect:buds", "active:watch"), clicks.clicks)

        // Show and hide carry no extras; each sets the helper's flag, true and then false.
        provider.call("onShow", "card", null)
        assertTrue(helper.capsuleShow)
        provider.call("onHide", "card", null)
        assertFalse(helper.capsuleShow)
    }
}
