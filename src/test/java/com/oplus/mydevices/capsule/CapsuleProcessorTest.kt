/*
 * Gives CapsuleProcessor two recording proxies, one CapsuleCardClickApi and one ProcessManager.
 * Every call on either appends the method name with its argument list to calls and returns null.
 * One test checks which click method each capsule type reaches. The other starts Koin and
 * CardsApplication, then shows a capsule and checks that the processor and UiInterfaceManager both
 * report it showing, and that the process flag was set.
 */
package com.oplus.mydevices.capsule

import android.app.Application
import android.content.Context
import app.core.CapsuleCardClickApi
import app.core.ProcessManager
import com.oplus.mydevices.CardsApplication
import com.oplus.mydevices.domain.entities.linkage.CapsuleInfo
import com.oplus.mydevices.domain.entities.linkage.CapsuleType
import java.lang.reflect.Proxy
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

/** The capsule window: shown for a device, and its button connects or activates that device. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CapsuleProcessorTest {
    private val calls = mutableListOf<String>()

    /**
     * Concatenating the name with the list's toString gives entries such as
     * "clickConnectButton[d1]". A call with no arguments records as "name[]".
     */
    private inline fun <reified T> recorder(): T = Proxy.newProxyInstance(
        T::class.java.classLoader, arrayOf(T::class.java)
    ) { _, method, args -> calls += method.name + (args?.toList() ?: emptyList<Any?>()); null } as T

    /**
     * JUnit creates a new instance per test, so each test gets its own processor and an empty
     * calls list.
     */
    private val processor = CapsuleProcessor(recorder<CapsuleCardClickApi>(), recorder<ProcessManager>())

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun buttonConnectsOrActivatesTheCapsuleDeviceAndOtherTypesDoNothing() {
        processor.onCapsuleActionClick(CapsuleInfo(deviceId = "d1", capsuleType = CapsuleType.CONNECT))
        processor.onCapsuleActionClick(CapsuleInfo(deviceId = "d2", capsuleType = CapsuleType.SET_ACTIVE))
        processor.onCapsuleActionClick(CapsuleInfo(deviceId = "d3", capsuleType = CapsuleType.DISCONNECT))
        // DISCONNECT records nothing, so only two calls are listed.
        assertEquals(listOf("clickConnectButton[d1]", "clickActiveButton[d2]"), calls)
    }

    @Test
    fun showingACapsuleOpensItsWindowAndMarksTheProcessBusy() {
        val app = RuntimeEnvironment.getApplication()
        // Koin starts only in this test. tearDown stops it for both tests.
        startKoin { modules(module { single<Context> { app } }) }
        CardsApplication.setup(app)
        processor.showCapsule(CapsuleInfo(deviceId = "d1", title = "Buds", subTitle = "Tap to connect"))
        assertTrue(processor.isCapsuleShowing())
        assertTrue(UiInterfaceManager(processor).isCapsuleShow())
        // single() fails unless showing the capsule made exactly one recorded call. Its last
        // argument must be true.
        assertTrue(calls.single().startsWith("setProcessFlag["))
        assertTrue(calls.single().endsWith(", true]"))
    }
}
