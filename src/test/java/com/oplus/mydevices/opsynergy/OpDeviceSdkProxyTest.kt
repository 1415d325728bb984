/*
 * Checks that calls on OpDeviceSdkProxy travel through a UiIpcManager into the core's
 * InterProcessorPool and reach an OpScanner. The fake binder looks up the processor registered
 * under the request's method name and returns its answer in a Bundle. The pool is global, so it is
 * cleared after each test.
 */
package com.oplus.mydevices.opsynergy

import android.app.Application
import android.os.Bundle
import app.core.OpScanner
import app.core.SynergyManageHandler
import app.core.UiIpcManager
import com.oplus.mydevices.domain.entities.ipc.InterProcessorPool
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OpDeviceSdkProxyTest {

    /** Stands in for the binder: hands each request to the core's processor pool, as CoreService does. */
    private class Binder : UiIpcManager {
        override fun create() {}
        override fun release() {}
        override suspend fun remoteRequest(method: String?, requestFrom: String?, requestParam: String?, extras: Bundle?): Any? {
            // A null method name is looked up as "". If no processor is registered under that
            // name, the request returns null.
            val processor = InterProcessorPool.get(method ?: "") ?: return null
            // The processor's result goes back under the CALL_PROCESS_RESPONSE key. Null sender or
            // parameters are passed on as "".
            return Bundle().apply { putString("CALL_PROCESS_RESPONSE", processor.process(requestFrom ?: "", requestParam ?: "", extras, 0)) }
        }
    }

    @After
    fun tearDown() {
        // The pool is shared state, so registrations from one test would otherwise stay visible in
        // the next.
        InterProcessorPool.clear()
    }

    @Test
    fun synergyRequestsFromTheCardsReachTheCoreSynergyScanner() {
        val calls = mutableListOf<String>()
        // Records each scanner call as its method name followed by its argument list, for example
        // "toDetailPanel[pad-1]".
        val scanner = Proxy.newProxyInstance(OpScanner::class.java.classLoader, arrayOf(OpScanner::class.java)) { _, method, args ->
            calls += "${method.name}${args?.toList() ?: emptyList<Any?>()}"
            null
        } as OpScanner
        // Registers the real synergy handler, with the recording scanner behind it, so requests go
        // through the core's own routing.
        InterProcessorPool.register(SynergyManageHandler(scanner))
        // With Dispatchers.Unconfined, each request starts on the test thread, so its call is
        // recorded before the assertion runs.
        val proxy = OpDeviceSdkProxy(Binder(), Dispatchers.Unconfined)

        proxy.notifyDeviceCenterState(true, listOf("pad-1", "watch-2"))
        proxy.toDetailPanel("pad-1")
        proxy.ctrlDevice("pad-1", "screen", "on")

        // notifyDeviceCenterState arrives at the scanner as setDevicesRestricted, with both
        // arguments kept. The other two calls keep their names and arguments.
        assertEquals(
            listOf("setDevicesRestricted[true, [pad-1, watch-2]]", "toDetailPanel[pad-1]", "ctrlDevice[pad-1, screen, on]"),
            calls
        )
    }
}
