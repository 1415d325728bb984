/*
 * Feeds panel_state events to UIHostEventProcessor and checks what HostLifecycleManager forwards
 * to a SmartHomeManagerApi proxy that logs each method name with its arguments.
 */
package com.oplus.mydevices.service.processor

import android.app.Application
import android.os.Bundle
import app.core.SmartHomeManagerApi
import app.core.HostLifecycleManager
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UIHostEventProcessorTest {

    private val calls = mutableListOf<String>()
    private val store = Proxy.newProxyInstance(
        SmartHomeManagerApi::class.java.classLoader, arrayOf(SmartHomeManagerApi::class.java)
    ) { _, method, args ->
        calls += method.name + args.orEmpty().toList()
        null
    } as SmartHomeManagerApi

    /**
     * Dispatchers.Unconfined runs the processor's work on the calling thread, and the assertion
     * reads calls right after the three syncProcess calls return.
     */
    private val processor = UIHostEventProcessor(HostLifecycleManager(store), Dispatchers.Unconfined)

    @Test
    fun panelResumeAndPauseReachTheSmartHomeStore() = runBlocking {
        val resume = Bundle().apply {
            // A JSON array string, delivered to onPanelResume as the list [d1, d2] together with
            // host 5.
            putString("key_smarthome_device_ids", "[\"d1\",\"d2\"]")
            putString("host", "5")
        }
        processor.syncProcess("panel_state", "panel_resume", resume, 0)
        processor.syncProcess("panel_state", "panel_pause", Bundle(), 0)
        // An unknown method under panel_state forwards nothing. Pause passes 3 even though its
        // Bundle is empty.
        processor.syncProcess("panel_state", "other", Bundle(), 0)

        assertEquals(listOf("onPanelResume[[d1, d2], 5]", "onPanelPause[3]"), calls)
    }
}
