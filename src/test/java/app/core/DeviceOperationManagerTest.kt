/*
 * Tests the operation_manage channel that DeviceOperationManager registers in InterProcessorPool
 * between create and release. Each operation comes as a name plus a device argument and is
 * answered with a string. The linkage proxy records headset activations and throws for any other
 * method, so the test fails if an operation reaches an unexpected linkage call.
 */
package app.core

import android.app.Application
import com.oplus.mydevices.domain.entities.ipc.InterProcessorPool
import java.lang.reflect.Proxy
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceOperationManagerTest {

    private val activated = mutableListOf<String>()

    /**
     * Only setHeadsetActive is allowed; its first argument, the address, is recorded.
     */
    private val linkageManager = Proxy.newProxyInstance(
        LinkageManagerApi::class.java.classLoader, arrayOf(LinkageManagerApi::class.java)
    ) { _, method, args ->
        if (method.name == "setHeadsetActive") activated += args[0] as String
        else throw UnsupportedOperationException(method.name)
    } as LinkageManagerApi

    @After
    fun tearDown() {
        InterProcessorPool.clear()
    }

    /**
     * The operation_manage channel: operations on an unknown device fail (delete with code 1),
     * set_active goes to the linkage headset, unknown operations answer nothing; release ends it.
     */
    @Test
    fun operationChannelAnswersPerOperation() {
        // A DeviceRegistry with no service finds no device, so every id is unknown.
        val manager = DeviceOperationManager(DeviceRegistry(null), linkageManager)
        manager.create()
        val channel = InterProcessorPool.get("operation_manage")

        assertEquals("false", channel.process("connect", "nobody", null, 0))
        assertEquals("false", channel.process("disconnect", "nobody", null, 0))
        // Deleting an unknown device answers a JSON object whose code is 1.
        assertEquals(1, JSONObject(channel.process("delete_device", "nobody", null, 0)).getInt("code"))
        assertEquals("true", channel.process("set_active", "AA:BB", null, 0))
        // An unsupported operation name is answered with an empty string.
        assertEquals("", channel.process("rename", "AA:BB", null, 0))
        assertEquals(listOf("AA:BB"), activated)

        manager.release()
        assertEquals(null, InterProcessorPool.get("operation_manage"))
    }
}
