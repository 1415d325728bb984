/*
 * Tests that the binder AppSdkService returns from onBind passes device-app calls to the
 * CoreDeviceManager bound in Koin. A recording manager is bound before the service is built. The
 * test wraps the binder as an IProcessorService client and checks that setMonitorToken and
 * handleCommand each arrive with their arguments.
 */
package com.heytap.mydevices.core.service

import android.app.Application
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import app.core.CoreDeviceManager
import app.core.IProcessorService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppSdkServiceTest {

    /**
     * Records every command and agent registration; each command's reply echoes its code, with
     * result_code 0.
     */
    private class RecordingDeviceManager : CoreDeviceManager {
        val commands = mutableListOf<Pair<Int, Bundle?>>()
        val agents = mutableListOf<Pair<IBinder?, String?>>()

        override fun handleTransact(code: Int, params: Bundle?): Bundle {
            commands.add(code to params)
            return Bundle().apply { putInt("result_code", 0); putInt("code", code) }
        }

        override fun registerAgent(agent: IBinder?, pkg: String?) {
            agents.add(agent to pkg)
        }
    }

    /**
     * JUnit makes a new test instance per test, so each test binds a fresh manager in setUp.
     */
    private val manager = RecordingDeviceManager()

    @Before
    fun setUp() {
        startKoin { modules(module { single<CoreDeviceManager> { manager } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun deviceAppBinderReachesTheCoreDeviceManager() {
        val service = Robolectric.buildService(AppSdkService::class.java).create().get()
        // asInterface on a binder from the same process returns the local stub, so calls go
        // straight through and the Bundle is not parcelled.
        val sdk = IProcessorService.Stub.asInterface(service.onBind(Intent()))

        val token = Binder()
        sdk.setMonitorToken(token, "com.example.deviceapp", "com.example.deviceapp.provider")
        // Only the token and the package reach the manager; the provider authority is not passed
        // on.
        assertEquals(listOf<Pair<IBinder?, String?>>(token to "com.example.deviceapp"), manager.agents)

        val params = Bundle().apply { putString("deviceId", "d1") }
        val reply = sdk.handleCommand(0x20002, params)
        // The reply is the manager's bundle, so its echoed code equals the one sent.
        assertEquals(0x20002, reply.getInt("code"))
        assertEquals(1, manager.commands.size)
        // The exact bundle instance reaches the manager, which holds because the binder call stays
        // in process.
        assertSame(params, manager.commands[0].second)
    }
}
