/*
 * Builds a host config manager from a HeyCenter and a cloud config controller, then checks address
 * penalties and the fallback to the "default" strategy.
 */
package com.heytap.ipswitcher.config

import android.app.Application
import app.core.AppLogger
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HostConfigManagerTest {
    @Test
    fun failedAddressesLoseWeightAndHostsWithoutStrategyUseDefault() {
        val context = RuntimeEnvironment.getApplication()
        val center = HeyCenter(context, AppLogger)
        val ctrl = CloudConfigCtrl.Builder().productId("ip-product").build(context)!!
        val manager = HostConfigCache.getManager("ip-product", center, ctrl)
        // HostConfigCache hands back the same manager for the same product id.
        assertSame(manager, HostConfigCache.getManager("ip-product", center, ctrl))

        // each failure takes 0.3; the weight reads as the truncated value
        val weights = (1..4).map {
            manager.penalize("10.0.0.1")
            manager.getWeight("10.0.0.1")
        }
        // Traced: -0.3 reads 0, -0.6 reads 0, -0.9 reads 0, and -1.2 reads -1, since truncation
        // goes toward zero.
        assertEquals(listOf(0, 0, 0, -1), weights)
        // An address that was never penalized reads 0.
        assertEquals(0, manager.getWeight("10.0.0.2"))

        // An empty host, and a named host passed with false, both get "default".
        assertEquals("default", manager.getStrategy("", true))
        assertEquals("default", manager.getStrategy("api.example", false))
        // no strategies yet: the sync is put off until a list arrives
        assertEquals(false, manager.syncStrategies())
    }
}
