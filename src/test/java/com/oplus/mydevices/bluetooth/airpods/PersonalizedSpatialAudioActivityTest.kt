package com.oplus.mydevices.bluetooth.airpods

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import app.core.R
import app.core.UiIpcManager
import com.oplus.mydevices.CardsApplication
import kotlinx.coroutines.CompletableDeferred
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

/**
 * The personalised spatial-audio screen opens with its choices enabled (SCO off) and asks the
 * core, over method_airpods, for the headset's stored choice. The core's answer is held back: the
 * effect videos that the answer selects are not in the commit.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PersonalizedSpatialAudioActivityTest {

    private val asked = java.util.concurrent.CopyOnWriteArrayList<Triple<String?, String?, String?>>()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun theScreenOpensWithItsChoicesAndAsksTheCoreForTheStoredOne() {
        val context = RuntimeEnvironment.getApplication()
        val core = object : UiIpcManager {
            override fun create() {}
            override fun release() {}
            override suspend fun remoteRequest(method: String?, requestFrom: String?, requestParam: String?, extras: Bundle?): Any? {
                asked.add(Triple(method, requestFrom, requestParam))
                return CompletableDeferred<Bundle>().await()
            }
        }
        startKoin { modules(module { single<Context> { context }; single<UiIpcManager> { core } }) }
        CardsApplication.setup(context)
        val intent = Intent(context, PersonalizedSpatialAudioActivity::class.java)
            .putExtra("mac_address", "00:11:22:33:44:55")
        val activity = Robolectric.buildActivity(PersonalizedSpatialAudioActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        for (i in 0 until 50) {
            if (asked.isNotEmpty()) break
            Thread.sleep(20)
        }

        assertFalse(activity.isFinishing)
        assertEquals(listOf(Triple("method_airpods", "get_spatial_audio", "00:11:22:33:44:55")), asked)
        assertTrue(activity.findViewById<View>(R.id.fix_layout).isEnabled)
        assertTrue(activity.findViewById<View>(R.id.close_layout).isEnabled)
    }
}
