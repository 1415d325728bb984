package com.oplus.mydevices.opsynergy

import android.app.Application
import android.os.Bundle
import app.core.UiIpcManager
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OpDeviceSdkProxyTest {

    /** Records what the card process asks of the core's synergy processor. */
    private class CoreSide : UiIpcManager {
        val requests = mutableListOf<String>()
        override fun create() {}
        override fun release() {}
        override suspend fun remoteRequest(method: String?, requestFrom: String?, requestParam: String?, extras: Bundle?): Any? {
            val keys = extras?.keySet()?.sorted()?.joinToString(",") { "$it=${extras.get(it)}" }
            requests += "$method/$requestFrom/$requestParam/$keys"
            return null
        }
    }

    @Test
    fun synergyRequestsGoToTheCoreOnTheSynergyChannel() {
        val core = CoreSide()
        val proxy = OpDeviceSdkProxy(core, Dispatchers.Unconfined)

        proxy.notifyDeviceCenterState(true, listOf("pad-1", "watch-2"))
        proxy.toDetailPanel("pad-1")
        proxy.ctrlDevice("pad-1", "screen", "on")

        assertEquals(
            listOf(
                "op_synergy_manage/notify_home_state/[\"pad-1\",\"watch-2\"]/key_is_show=true",
                "op_synergy_manage/to_detail_panel//key_device_id=pad-1",
                "op_synergy_manage/ctrl_device//key_device_id=pad-1,key_property_id=screen,key_value=on",
            ),
            core.requests
        )
    }
}
