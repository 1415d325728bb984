/*
 * Opens PersonalizedSpatialAudioActivity over a UiIpcManager that records each request and answers
 * "fix" as the stored choice. VendorAudioManager keeps every parameter string the screen sends to
 * the audio manager, and spatializerEnabled reads the last setEnabled value from them.
 * ShadowMediaPlayer's hooks name each player's source by the asset found at its file offset, so
 * playing() reports which of the four media are started. Each click is then checked against the
 * exact set of playing media and the spatializer value.
 */
package com.oplus.mydevices.bluetooth.airpods

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import app.core.R
import app.core.UiIpcManager
import com.oplus.mydevices.CardsApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioManager
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * The personalised spatial-audio screen opens with its choices enabled (SCO off), asks the core,
 * over method_airpods, for the headset's stored choice and shows it with its effect video; with the
 * audition on, choosing an option plays that option's video and sound (placeholder assets, read
 * with openFd from the packed resources).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, shadows = [PersonalizedSpatialAudioActivityTest.VendorAudioManager::class])
class PersonalizedSpatialAudioActivityTest {

    /**
     * Filled from wherever remoteRequest runs and read on the test thread.
     */
    private val asked = java.util.concurrent.CopyOnWriteArrayList<Triple<String?, String?, String?>>()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun theScreenOpensOnTheStoredChoiceAndEachChoicePlaysItsMedia() {
        val context = RuntimeEnvironment.getApplication()
        val core = object : UiIpcManager {
            override fun create() {}
            override fun release() {}
            override suspend fun remoteRequest(method: String?, requestFrom: String?, requestParam: String?, extras: Bundle?): Any? {
                asked.add(Triple(method, requestFrom, requestParam))
                // Every request gets the same reply, so the screen should open on the fixed
                // option.
                return Bundle().apply { putString("CALL_PROCESS_RESPONSE", "fix") }
            }
        }
        startKoin { modules(module { single<Context> { context }; single<UiIpcManager> { core } }) }
        CardsApplication.setup(context)
        // sent lives in a companion object, so it is cleared before use here.
        VendorAudioManager.sent.clear()
        // Takes the last sent string containing ";setEnabled;" and returns the text after its
        // final ';', so "…;setEnabled;true" gives "true". last throws if no such string was sent.
        fun spatializerEnabled() = VendorAudioManager.sent.last { ";setEnabled;" in it }.substringAfterLast(';')
        // Each player's source is named by the asset that starts at its offset in the package.
        val media = listOf(FIX_VIDEO, CLOSE_VIDEO, FIX_SOUND, CLOSE_SOUND)
        // Keys each asset name by where its bytes start in the package. A player opened with
        // openFd can then be named from its descriptor's offset alone.
        val offsets = media.associateBy { name -> context.assets.openFd(name).use { it.startOffset } }
        // A source at an unknown offset becomes "offset N", which matches none of the four names.
        DataSource.setFileDescriptorTransform { _, offset -> offsets[offset] ?: "offset $offset" }
        // Every source reports a 1000 ms duration and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val players = java.util.concurrent.CopyOnWriteArrayList<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, player -> players.add(player) }
        // Maps each started player back to its asset name. An unmatched source maps to null, which
        // keeps the set from equalling any expected set.
        fun playing() = players.filter { it.state == ShadowMediaPlayer.State.STARTED }
            .map { player -> media.firstOrNull { DataSource.toDataSource(it) == player.dataSource } }.toSet()
        // Tries up to 100 times, about two seconds, and then asserts equality of the exact sets,
        // so an extra player also fails.
        fun awaitPlaying(vararg expected: String) {
            for (i in 0 until 100) {
                shadowOf(Looper.getMainLooper()).idle()
                if (playing() == expected.toSet()) break
                Thread.sleep(20)
            }
            assertEquals(expected.toSet(), playing())
        }
        val intent = Intent(context, PersonalizedSpatialAudioActivity::class.java)
            .putExtra("mac_address", "00:11:22:33:44:55")
        val activity = Robolectric.buildActivity(PersonalizedSpatialAudioActivity::class.java, intent).setup().get()

        // With the audition off, only the fixed option's video plays on opening.
        awaitPlaying(FIX_VIDEO)
        assertFalse(activity.isFinishing)
        // Opening asks the core exactly once: method_airpods, get_spatial_audio, with the mac as
        // the parameter.
        assertEquals(listOf(Triple("method_airpods", "get_spatial_audio", "00:11:22:33:44:55")), asked)
        assertTrue(activity.findViewById<View>(R.id.fix_layout).isEnabled)
        assertTrue(activity.findViewById<View>(R.id.close_layout).isEnabled)
        assertTrue(activity.findViewById<View>(R.id.fix_icon).isSelected)
        assertFalse(activity.findViewById<View>(R.id.close_icon).isSelected)
        assertEquals("true", spatializerEnabled())

        // Audition on, so the selected option's sound starts alongside its video.
        activity.findViewById<View>(R.id.audition_layout).performClick()
        awaitPlaying(FIX_VIDEO, FIX_SOUND)
        // Choosing close swaps both media to the closed pair and sends setEnabled false.
        activity.findViewById<View>(R.id.close_layout).performClick()
        awaitPlaying(CLOSE_VIDEO, CLOSE_SOUND)
        assertTrue(activity.findViewById<View>(R.id.close_icon).isSelected)
        assertFalse(activity.findViewById<View>(R.id.fix_icon).isSelected)
        assertEquals("false", spatializerEnabled())
        activity.findViewById<View>(R.id.fix_layout).performClick()
        awaitPlaying(FIX_VIDEO, FIX_SOUND)
        assertEquals("true", spatializerEnabled())
    }

    /** Keeps the vendor's spatializer parameters, which Robolectric's audio manager refuses as not key=value pairs. */
    @Implements(AudioManager::class)
    class VendorAudioManager : ShadowAudioManager() {
        /**
         * Keeps the string and does not call super, so the base shadow never parses it.
         */
        @Implementation
        override fun setParameters(keyValuePairs: String) {
            sent.add(keyValuePairs)
        }

        companion object {
            /**
             * Static, shared by every instance of this shadow.
             */
            val sent = java.util.concurrent.CopyOnWriteArrayList<String>()
        }
    }

    private companion object {
        /**
         * Asset names in the package. The offset map and the playing check both compare against
         * them.
         */
        const val FIX_VIDEO = "melody_ui_spatial_effect_fixed.mp4"
        const val CLOSE_VIDEO = "melody_ui_spatial_effect_closed.mp4"
        const val FIX_SOUND = "melody_ui_spatial_audio_fixed.m4a"
        const val CLOSE_SOUND = "melody_ui_spatial_audio_closed.m4a"
    }
}
