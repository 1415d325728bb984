/*
 * Tests TimeReceiver's registration life cycle: Robolectric's shadow of the application counts the
 * receivers that match ACTION_TIME_CHANGED before and after the listener is removed, and a latch
 * shows that a sent broadcast reached the listener.
 */
package com.heytap.mydevices.core.receiver

import android.app.Application
import android.content.Intent
import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TimeReceiverTest {

    /**
     * The first listener registers the receiver, a time change reaches the listener, and removing
     * the last listener unregisters it.
     */
    @Test
    fun timeChangeReachesListenersWhileOneIsAttached() {
        val context = RuntimeEnvironment.getApplication()
        val receiver = TimeReceiver(context)
        // Count of one: the listener's onTimeChanged counts it down, and await returns true only
        // after that has happened.
        val changed = CountDownLatch(1)
        val listener = object : TimeReceiver.TimeListener {
            override fun onTimeChanged() = changed.countDown()
        }

        receiver.addListener(listener)
        // Adding the first listener registers exactly one receiver for the time-change action.
        assertEquals(1, shadowOf(context).getReceiversForIntent(Intent(Intent.ACTION_TIME_CHANGED)).size)
        context.sendBroadcast(Intent(Intent.ACTION_TIME_CHANGED))
        // Robolectric delivers the broadcast through the main looper, so the looper is idled
        // before waiting on the latch.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(changed.await(5, TimeUnit.SECONDS))

        receiver.removeListener(listener)
        // With no listener left, no receiver matches the action.
        assertEquals(0, shadowOf(context).getReceiversForIntent(Intent(Intent.ACTION_TIME_CHANGED)).size)
    }
}
