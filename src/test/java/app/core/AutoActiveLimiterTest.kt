/*
 * Tests the answers that AutoActiveLimiter gives through shouldBlockAutoActive and canSwitchPeer.
 * Its BtProfileManager is a java.lang.reflect.Proxy that answers from three mutable fields, so a
 * test sets the Bluetooth state just by assigning them. Any other method call throws
 * UnsupportedOperationException and fails the test. Koin is started before each test and stopped
 * after it, holding the application context.
 */
package app.core

import android.app.Application
import android.content.Context
import android.media.AudioManager
import com.oplus.mydevices.domain.entities.linkage.BtActiveDeviceInfo
import com.oplus.mydevices.domain.entities.linkage.PeerDevice
import java.lang.reflect.Proxy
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
class AutoActiveLimiterTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /** Profiles 1 (HEADSET) and 2 (A2DP) that have an active device, and the A2DP info. */
    private val activeProfiles = mutableSetOf<Int>()
    /**
     * Returned by getActiveDeviceInfo only when profile 2 is asked for; null means there is no
     * A2DP record.
     */
    private var a2dpInfo: BtActiveDeviceInfo? = null
    /**
     * The answer for hasConnectedPeer, which changes what canSwitchPeer returns.
     */
    private var connectedPeer = false

    private val profiles = Proxy.newProxyInstance(
        BtProfileManager::class.java.classLoader, arrayOf(BtProfileManager::class.java)
    ) { _, method, args ->
        when (method.name) {
            "isProfileActive" -> (args[0] as Int) in activeProfiles
            "getActiveDeviceInfo" -> a2dpInfo.takeIf { args[0] == 2 }
            "hasConnectedPeer" -> connectedPeer
            else -> throw UnsupportedOperationException(method.name)
        }
    } as BtProfileManager

    private val limiter = AutoActiveLimiter(context, profiles)

    @Before
    fun setUp() {
        startKoin { modules(module { single<Context> { context } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun now() = System.currentTimeMillis()

    @Test
    fun activeProfileOrUnknownStreamBlocksAutoActive() {
        // Active A2DP blocks music but not voice calls. A voice call is blocked once HEADSET is
        // active too, and a ring stream is blocked even with no profile active.
        activeProfiles += 2
        assertTrue(limiter.shouldBlockAutoActive(AudioManager.STREAM_MUSIC, now() - 60_000))
        assertFalse(limiter.shouldBlockAutoActive(AudioManager.STREAM_VOICE_CALL, now() - 60_000))
        activeProfiles += 1
        assertTrue(limiter.shouldBlockAutoActive(AudioManager.STREAM_VOICE_CALL, now() - 60_000))
        activeProfiles.clear()
        assertTrue(limiter.shouldBlockAutoActive(AudioManager.STREAM_RING, now() - 60_000))
    }

    @Test
    fun musicJustLeftByTheUserIsNotTakenBack() {
        // With no A2DP record, a manual switch 5 s ago does not block music.
        assertFalse(limiter.shouldBlockAutoActive(AudioManager.STREAM_MUSIC, now() - 5_000))

        // A2DP went inactive 300 ms ago, after the switch 5 s ago, so music is blocked.
        a2dpInfo = BtActiveDeviceInfo("AA:BB", isActive = false, timestamp = now() - 300)
        assertTrue(limiter.shouldBlockAutoActive(AudioManager.STREAM_MUSIC, now() - 5_000))
        // A manual switch just now, an info that went inactive long ago, or one still active lets it through.
        assertFalse(limiter.shouldBlockAutoActive(AudioManager.STREAM_MUSIC, now() - 300))
        a2dpInfo = BtActiveDeviceInfo("AA:BB", isActive = false, timestamp = now() - 5_000)
        assertFalse(limiter.shouldBlockAutoActive(AudioManager.STREAM_MUSIC, now() - 5_000))
        a2dpInfo = BtActiveDeviceInfo("AA:BB", isActive = true, timestamp = now() - 300)
        assertFalse(limiter.shouldBlockAutoActive(AudioManager.STREAM_MUSIC, now() - 5_000))
    }

    @Test
    fun idlePeerIsRefusedOnlyWhileAudioIsBusyWithoutConnectedPeer() {
        // The fourth flag is the only one that differs between the two peers.
        val busyPeer = PeerDevice("p", false, false, true, true, true)
        val idlePeer = PeerDevice("p", false, false, false, true, true)
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        audioManager.mode = AudioManager.MODE_NORMAL
        assertTrue(limiter.canSwitchPeer(null, idlePeer))
        // In-call mode with no connected peer refuses the idle peer but not the busy one.
        audioManager.mode = AudioManager.MODE_IN_CALL
        assertFalse(limiter.canSwitchPeer(null, idlePeer))
        assertTrue(limiter.canSwitchPeer(null, busyPeer))
        connectedPeer = true
        // A connected peer lets the idle peer through even during a call.
        assertTrue(limiter.canSwitchPeer(null, idlePeer))
    }
}
