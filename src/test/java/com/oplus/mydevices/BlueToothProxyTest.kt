/*
 * Checks that BlueToothProxy's deleteDevice goes through a UiIpcManager into whatever processor
 * the process-wide InterProcessorPool holds for the request's method, and returns that processor's
 * reply. Before any processor is registered the lookup misses and the proxy gives null. Once a
 * BluetoothMethodHandler built on a recording DeviceOperation is registered, the operation's reply
 * comes back and its delete receives the device id. The pool is cleared before and after each
 * test, so a registration never carries over.
 */
package com.oplus.mydevices

import android.app.Application
import android.os.Bundle
import app.core.BluetoothMethodHandler
import app.core.BluetoothScanner
import app.core.DeviceOperation
import app.core.UiIpcManager
import com.oplus.mydevices.domain.entities.ipc.InterProcessorPool
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BlueToothProxyTest {

    /** Stands in for the binder: hands each request to the core's processor pool, as CoreService does, and wraps the answer. */
    private class Binder : UiIpcManager {
        override fun create() {}
        override fun release() {}
        override suspend fun remoteRequest(method: String?, requestFrom: String?, requestParam: String?, extras: Bundle?): Any? {
            // A null method becomes the empty key. A method with no registered processor ends the
            // request with null, which deleteDevice passes back as the first assertion expects.
            val processor = InterProcessorPool.get(method ?: "") ?: return null
            // The processor's string reply goes under the "CALL_PROCESS_RESPONSE" key. A null
            // requestFrom or requestParam reaches the processor as the empty string.
            return Bundle().apply { putString("CALL_PROCESS_RESPONSE", processor.process(requestFrom ?: "", requestParam ?: "", extras, 0)) }
        }
    }

    /**
     * Builds a java.lang.reflect.Proxy that sends every call to answer with the method's name and
     * arguments. T must be an interface, or newProxyInstance throws.
     */
    private inline fun <reified T> fake(noinline answer: (String, Array<Any?>?) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args -> answer(method.name, args) } as T

    /** The pool is process-wide: what an earlier test's core registered would answer here. */
    @Before
    @After
    fun clearPool() {
        InterProcessorPool.clear()
    }

    @Test
    fun deletingFromTheCardProcessRemovesTheBondInTheCoreAndReturnsItsReply() = runBlocking {
        val deleted = mutableListOf<Any?>()
        // Only "delete" answers. It records its first argument and replies with code 0, and every
        // other method returns null.
        val operation = fake<DeviceOperation> { name, args ->
            if (name == "delete") { deleted += args?.get(0); "{\"code\":0}" } else null
        }
        // Dispatchers.Unconfined starts the proxy's work on the calling thread, inside
        // runBlocking, so no other dispatcher is needed.
        val proxy = BlueToothProxy(Binder(), Dispatchers.Unconfined)

        // Before the core registers its Bluetooth processor there is no answer.
        assertNull(proxy.deleteDevice("md5-of-mac"))

        // The scanner answers null to every call, since this delete path only reaches the
        // operation.
        InterProcessorPool.register(BluetoothMethodHandler(fake<BluetoothScanner> { _, _ -> null }, operation))
        assertEquals("{\"code\":0}", proxy.deleteDevice("md5-of-mac"))
        assertEquals(listOf<Any?>("md5-of-mac"), deleted)
    }
}
