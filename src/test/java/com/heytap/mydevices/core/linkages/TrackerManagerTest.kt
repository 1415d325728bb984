/*
 * Checks that TrackerManager adds its playback listener to the AudioMonitor only while the track
 * type includes the audio flag, and removes it when the flag goes. Koin is started with the
 * recording monitor before TrackerManager is built, since its constructor takes no arguments and
 * the monitor reaches it only through Koin. tearDown stops Koin.
 */
package com.heytap.mydevices.core.linkages

import android.app.Application
import app.core.AudioMonitor
import app.core.PlaybackListener
import com.heytap.mydevices.core.linkages.tracker.TrackerManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackerManagerTest {

    private class RecordingMonitor : AudioMonitor {
        /**
         * Holds the listeners currently added; removal goes by equality.
         */
        val listeners = mutableListOf<PlaybackListener>()
        override fun getMusicCacheStatus(): Boolean = false
        override fun addListener(listener: PlaybackListener) { listeners += listener }
        override fun removeListener(listener: PlaybackListener) { listeners -= listener }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /** The audio tracker listens to playback only while the track type holds its flag (2), once. */
    @Test
    fun audioTrackerFollowsItsTrackTypeFlag() {
        val monitor = RecordingMonitor()
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(module { single<AudioMonitor> { monitor } })
        }
        val manager = TrackerManager()

        // Type 1 lacks flag 2, so no listener is added.
        manager.onTrackTypeChanged(1)
        assertEquals(0, monitor.listeners.size)
        // 3 is binary 11, which includes flag 2, so the listener is added here. The later 2 keeps
        // it without adding a second, which is why the size is 1.
        manager.onTrackTypeChanged(3)
        manager.onTrackTypeChanged(2)
        assertEquals(1, monitor.listeners.size)
        // 1 drops flag 2, so the listener is removed.
        manager.onTrackTypeChanged(1)
        assertEquals(0, monitor.listeners.size)
    }
}
