/*
 * Checks that UIProcessManager.setProcessFlag reports only flag 4 to the global
 * KeepAliveController.remoteCardActive, and clears it again when that flag is reset. Koin provides
 * the Context and is stopped after each test.
 */
package com.oplus.mydevices.process

import android.app.Application
import android.content.Context
import app.core.KeepAliveController
import java.util.concurrent.Executor
import kotlinx.coroutines.asCoroutineDispatcher
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UIProcessManagerTest {

    /**
     * Robolectric's application, which Koin hands out as the Context.
     */
    private val context: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Koin's global context can only be started once, so tearDown must stop it before the next
        // test starts it again.
        startKoin { modules(module { single<Context> { context } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun theRemoteCardFlagKeepsTheProcessAliveWhileSetAndOtherFlagsDoNot() {
        // The kill countdown is dropped: only the keep-alive relay is under test here.
        val manager = UIProcessManager(context, Executor { }.asCoroutineDispatcher())

        // Setting flag 2 leaves the keep-alive state off.
        manager.setProcessFlag(2, true)
        assertFalse(KeepAliveController.remoteCardActive)

        // Setting flag 4 turns the keep-alive state on.
        manager.setProcessFlag(4, true)
        assertTrue(KeepAliveController.remoteCardActive)

        // Clearing flag 4 turns it off again. The flag follows the value set, not just the first
        // change.
        manager.setProcessFlag(4, false)
        assertFalse(KeepAliveController.remoteCardActive)
    }
}
