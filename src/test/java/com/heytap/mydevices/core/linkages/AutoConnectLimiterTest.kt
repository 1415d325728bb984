/*
 * Checks AutoConnectLimiter's two reasons to hold back an automatic connection: an id on the black
 * list, and a recent profile disconnect read from BtProfileManager. The profile manager is a proxy
 * that answers getConnectInfo from the connectInfos map and null for everything else, so a test
 * sets a MAC's history before asking. The paired-device store answers null to all calls, and the
 * audio monitor reports no cached music. Dispatchers.Unconfined runs the limiter's coroutines on
 * the calling thread until their first suspension.
 */
package com.heytap.mydevices.core.linkages

import android.app.Application
import android.bluetooth.BluetoothProfile
import app.core.AudioMonitor
import app.core.BtProfileManager
import app.core.PairedDeviceStore
import app.core.PlaybackListener
import app.core.PairedDeviceUsecase
import com.heytap.mydevices.core.linkages.connector.AutoConnectLimiter
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AutoConnectLimiterTest {

    /**
     * Keyed by MAC; an address missing from the map gives null connect info.
     */
    private val connectInfos = HashMap<String, BtProfileManager.ConnectInfo>()

    /**
     * Looks up the first argument in connectInfos on every call, so entries added after
     * construction are seen.
     */
    private val profiles = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(BtProfileManager::class.java)) { _, method, args ->
        if (method.name == "getConnectInfo") connectInfos[args[0] as String] else null
    } as BtProfileManager

    private val monitor = object : AudioMonitor {
        override fun getMusicCacheStatus(): Boolean = false
        override fun addListener(listener: PlaybackListener) {}
        override fun removeListener(listener: PlaybackListener) {}
    }

    /**
     * Each call builds a new limiter, so its black list starts empty.
     */
    private fun limiter() = AutoConnectLimiter(
        RuntimeEnvironment.getApplication(),
        PairedDeviceUsecase(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PairedDeviceStore::class.java)) { _, _, _ -> null } as PairedDeviceStore),
        profiles,
        monitor,
        Dispatchers.Unconfined
    )

    /** A device the user took out of automatic connection stays out; another one does not. */
    @Test
    fun blackListedDeviceIsLimited() {
        val limiter = limiter()
        limiter.addToBlackList("buds")
        // Only the first constructor argument matches the listed entry, and the MACs differ, so
        // that argument is what the black list is checked against.
        assertTrue(limiter.isConnectionLimited(DeviceInfo("buds", mac = "AA:AA:AA:AA:AA:01")))
        assertFalse(limiter.isConnectionLimited(DeviceInfo("watch", mac = "AA:AA:AA:AA:AA:02")))
    }

    /** A profile that dropped less than 10 s ago holds the connection back; an older drop does not. */
    @Test
    fun recentDisconnectIsLimited() {
        val now = System.currentTimeMillis()
        val connected = BluetoothProfile.STATE_CONNECTED
        val disconnected = BluetoothProfile.STATE_DISCONNECTED
        // Disconnected 4 s ago and connected again now: 4 000 ms is under the 10 s window, so this
        // device is limited.
        connectInfos["AA:AA:AA:AA:AA:03"] = BtProfileManager.ConnectInfo(disconnected, now - 4_000, connected, now)
        // 12 000 ms is past the 10 s window, so this device is not limited.
        connectInfos["AA:AA:AA:AA:AA:04"] = BtProfileManager.ConnectInfo(disconnected, now - 12_000, connected, now)
        val limiter = limiter()
        assertTrue(limiter.isConnectionLimited(DeviceInfo("a", mac = "AA:AA:AA:AA:AA:03")))
        assertFalse(limiter.isConnectionLimited(DeviceInfo("b", mac = "AA:AA:AA:AA:AA:04")))
    }
}
