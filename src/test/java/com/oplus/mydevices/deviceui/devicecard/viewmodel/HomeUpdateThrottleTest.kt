/*
 * Runs throttleFirstAndLastDynamic over short flows inside runBlocking and checks which events get
 * through. Events are compared with assertSame, because all of them carry the same empty list and
 * only their identity tells them apart.
 */
package com.oplus.mydevices.deviceui.devicecard.viewmodel

import android.app.Application
import com.oplus.mydevices.domain.entities.cards.QuickCardUpdateEvent
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeUpdateThrottleTest {

    @Test
    fun homeUpdatesAreThrottledButChangesGoThrough() = runBlocking {
        val first = QuickCardUpdateEvent(emptyList())
        val second = QuickCardUpdateEvent(emptyList())
        val latest = QuickCardUpdateEvent(emptyList())

        // Within the window only the latest event is kept, and the timer delivers it afterwards.
        val trailing = flow {
            emit(first)
            emit(second)
            emit(latest)
            // The 600 ms wait keeps the flow open past the 200 ms window, so the held-back event
            // is sent before the flow completes.
            delay(600)
        }.throttleFirstAndLastDynamic(getDuration = { 200L }).toList()
        // first goes out at once, and latest replaces second inside the window, so two events
        // arrive.
        assertEquals(2, trailing.size)
        assertSame(first, trailing[0])
        assertSame(latest, trailing[1])

        // An added device or a new order is sent at once, however close to the last send.
        val added = QuickCardUpdateEvent(emptyList(), addedIds = listOf("d1"))
        val reordered = QuickCardUpdateEvent(emptyList(), isOrderChanged = true)
        val forced = flow {
            emit(first)
            emit(added)
            emit(reordered)
        }.throttleFirstAndLastDynamic(getDuration = { 10_000L }).toList()
        assertEquals(3, forced.size)
        assertSame(added, forced[1])
        assertSame(reordered, forced[2])
    }
}
