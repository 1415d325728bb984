/*
 * Checks how RemoteCallProcessor maps numeric command codes with Bundle params onto
 * LinkageManagerApi, PairedDeviceManagerApi and AgentManager. All three are recording proxies that
 * log each call and answer success. The tests compare that log and the code inside each result's
 * ipcResponse JSON. The calling package name comes from the name Robolectric's package manager
 * gives this process's uid.
 */
package app.core

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Process
import java.lang.reflect.Proxy
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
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
class RemoteCallProcessorTest {

    private val calls = mutableListOf<String>()

    /** A contract that records each call as "name:args" and answers a result bundle of code 0. */
    private fun <T> recording(type: Class<T>): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            calls += method.name + ":" + args.orEmpty().filter { it !is Bundle }.joinToString(",")
            // Bundle arguments are dropped from the log entry, so a call taking only params logs
            // as its name and a colon. Methods returning Bundle answer a code-0 result. Methods
            // returning DeviceObserver get another recording proxy, whose calls join the same log,
            // and all other methods return null.
            when (method.returnType) {
                Bundle::class.java -> ResultFactory.create(0)
                DeviceObserver::class.java -> recording(DeviceObserver::class.java)
                else -> null
            }
        })

    private val processor = RemoteCallProcessor(
        recording(LinkageManagerApi::class.java), recording(PairedDeviceManagerApi::class.java), recording(AgentManager::class.java)
    )

    private fun code(result: Bundle) = JSONObject(result.getString("ipcResponse")!!).getInt("code")

    @Before
    fun setUp() {
        val context: Context = RuntimeEnvironment.getApplication()
        startKoin { modules(module { single<Context> { context } }) }
        // The expected log shows the processor looking observers up by this name.
        shadowOf(context.packageManager).setNameForUid(Process.myUid(), "com.example.devices")
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /** The SDK's command codes reach the linkage and paired-device contracts and the app's observer. */
    @Test
    fun commandsReachTheContracts() {
        // One Bundle serves all three commands, and its deviceId holds two ids separated by |.
        val params = Bundle().apply { putString("deviceId", "d1|d2"); putBoolean("isAccountExit", true) }
        // The first command passes the isAccountExit flag to requestDevices; the second calls
        // onBindDevice with only the Bundle.
        assertEquals(0, code(processor.handleTransact(0x10003, params)))
        assertEquals(0, code(processor.handleTransact(0x20004, params)))
        // This command splits the ids. For each id it fetches the caller's observer and reports
        // the removal with the flag and the package name.
        processor.handleTransact(0x30002, params)

        assertEquals(
            listOf(
                "requestDevices:true",
                "onBindDevice:",
                "getDeviceObserver:com.example.devices",
                "onDeviceRemoved:d1,true,com.example.devices",
                "getDeviceObserver:com.example.devices",
                "onDeviceRemoved:d2,true,com.example.devices"
            ),
            calls
        )
    }

    /** Unknown code types answer 5, missing params or a missing callback binder 2, a blank device id nothing. */
    @Test
    fun badCommandsAreRefused() {
        // Two unknown codes both answer 5.
        assertEquals(5, code(processor.handleTransact(0x40001, Bundle())))
        assertEquals(5, code(processor.handleTransact(0x1000F, Bundle())))
        // Null params, code 0, and a command without its callback all answer 2.
        assertEquals(2, code(processor.handleTransact(0x20006, null)))
        assertEquals(2, code(processor.handleTransact(0, Bundle())))
        assertEquals(2, code(processor.handleTransact(0x30001, Bundle())))
        // A blank device id gives an empty Bundle rather than a result code.
        assertTrue(processor.handleTransact(0x30005, Bundle().apply { putString("deviceId", " ") }).isEmpty)
        // None of the refused commands reach any contract.
        assertEquals(emptyList<String>(), calls)
    }
}
