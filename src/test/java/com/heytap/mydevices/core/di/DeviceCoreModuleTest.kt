/*
 * Starts the core process's Koin module as the app does, with the Android context and the isDebug
 * property, and checks that its definitions can be built. The first test resolves each distinct
 * definition by its primary type and qualifier. It then calls DeviceCenterProvider to show that a
 * control centre request is served through the module. The second test waits for CoreProxyManager
 * to finish creating and counts its contracts. Each test starts Koin itself and tearDown stops it,
 * so the tests share no container.
 */
package com.heytap.mydevices.core.di

import android.app.Application
import app.core.ControlCenterManagerApi
import app.core.LinkageManagerApi
import com.heytap.mydevices.core.controlcenter.ControlCenterManager
import com.google.gson.JsonParser
import com.heytap.mydevices.core.linkages.LinkageManager
import com.heytap.mydevices.core.persist.DeviceCenterProvider
import com.heytap.mydevices.core.service.CoreProxyManager
import android.os.Bundle
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceCoreModuleTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * The core process's module: every one of its 72 definitions builds from the others and the
     * context, and DeviceCenterProvider answers the control centre from it.
     */
    @Test
    fun everyDefinitionOfTheCoreModuleResolves() {
        // Kept in a variable so its definitions can be listed after loading.
        val module = getDeviceCoreModule()
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            // DeviceApplication sets this property before it loads the module.
            properties(mapOf("isDebug" to false))
            modules(module)
        }
        val koin = GlobalContext.get()
        // A definition bound to several types appears once per mapping key, so distinct() counts
        // it once. Adding or removing a definition changes the count of 72.
        val definitions = module.mappings.values.map { it.beanDefinition }.distinct()
        assertEquals(72, definitions.size)
        // Resolving each one builds it with its dependencies and no parameters, so a missing
        // binding or a failing constructor fails the test here.
        definitions.forEach { definition ->
            koin.get<Any>(definition.primaryType, definition.qualifier, null)
        }
        assertTrue(koin.get<ControlCenterManagerApi>() is ControlCenterManager)
        assertTrue(koin.get<LinkageManagerApi>() is LinkageManager)

        // The control centre reaches the module's ControlCenterManager through DeviceCenterProvider.call().
        val provider = Robolectric.buildContentProvider(DeviceCenterProvider::class.java).create(DeviceCenterProvider.AUTHORITY).get()
        val result = provider.call("getPanelDeviceList", "", Bundle().apply { putInt("spaceType", 2) })
        // The answer is a JSON string under ipcResponse, and code 0 is the answer this test
        // expects.
        assertEquals(0, JsonParser.parseString(result!!.getString("ipcResponse")).asJsonObject["code"].asInt)
        // Runs whatever the call posted to the main looper, so it finishes inside this test.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** CoreService's start: CoreProxyManager creates the contracts that the module holds. */
    @Test
    fun coreProxyManagerCreatesItsContracts() {
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            properties(mapOf("isDebug" to false))
            modules(getDeviceCoreModule())
        }
        val manager = CoreProxyManager()
        manager.create()
        // Creation completes asynchronously, so the test polls isCreated every 50 ms for up to 10
        // s.
        val deadline = System.currentTimeMillis() + 10_000
        while (!manager.isCreated() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        assertTrue(manager.isCreated())
        // Nine contracts after creation; adding or removing one changes this count.
        assertEquals(9, manager.getCoreProxy().contracts.size)
    }
}
