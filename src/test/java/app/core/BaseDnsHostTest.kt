/*
 * Tests the address rotation and readiness handling of BaseDnsHost through a small subclass. The
 * subclass's overrides do nothing, and its helper methods reach the protected records, the ready
 * flag and the first-start state. Each test gets a fresh Host, so the records start empty and
 * readiness starts false.
 */
package app.core

import android.app.Application
import android.content.Context
import com.heytap.connect.Env
import com.heytap.connect.TapConnectClient
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseDnsHostTest {

    private class Host(context: Context) : BaseDnsHost(context, "https://lc.example", 0, 0) {
        override val logTag = "test"
        override fun initClient(client: TapConnectClient, env: Env, logger: DnsLogger, httpDnsClientCallback: HttpDnsClientCallback) {}
        override fun requestDns(needUse: Boolean, callback: IpListCallback?) {}
        override fun updateGslb(url: String, gslbValue: String) {}
        fun use(vararg ips: String) {
            // Every record has the same host and port 9000, so only the ip tells them apart.
            records = ips.map { IpInfo3(host = "lc.example", ip = it, port = 9000, ttl = 60) }.toMutableList()
        }
        fun ready() {
            // The flag is set first, so notifyIfReady finds the host ready and runs the callback
            // queued by onResponse.
            readyFlag.set(true)
            notifyIfReady()
        }
        fun firstStart() = isFirstStart()
        fun startedOnce() = clearFirstStart()
    }

    private val host = Host(RuntimeEnvironment.getApplication())

    @Test
    fun nextAddressTakesTheRecordsInTurnAndWraps() {
        // There are no records yet, so the answer is null.
        assertNull(host.nextAddress())
        host.use("10.0.0.1", "10.0.0.2", "10.0.0.3")
        // Four turns over three records: the fourth wraps back to 10.0.0.1.
        val ips = (1..4).map { host.nextAddress()!!.ip }
        assertEquals(listOf("10.0.0.1", "10.0.0.2", "10.0.0.3", "10.0.0.1"), ips)
        assertEquals(9000, host.currentAddress()!!.port)
    }

    @Test
    fun removeCurrentDropsTheAddressAtTheIndexAndCurrentFallsBackToTheFirst() {
        host.use("10.0.0.1", "10.0.0.2")
        host.nextAddress()
        host.removeCurrent()
        assertEquals("10.0.0.1", host.currentAddress()!!.ip)
        host.nextAddress()
        host.nextAddress()
        assertEquals("10.0.0.1", host.currentAddress()!!.ip)
    }

    @Test
    fun responseWaitsForReadinessAndFirstStartIsCleared() {
        var runs = 0
        // The callback is queued while the host is not ready, and ready() runs it once. A later
        // callback runs at once, so runs goes 0, then 1, then 11.
        host.onResponse { runs++ }
        assertEquals(0, runs)
        host.ready()
        assertEquals(1, runs)
        host.onResponse { runs += 10 }
        assertEquals(11, runs)

        assertTrue(host.firstStart()!!)
        host.startedOnce()
        assertFalse(host.firstStart()!!)
    }
}
