/*
 * Checks the round trip of a product configuration version. ConfigVersionListener reads it from
 * response headers into the CloudConfigCtrl, and VersionHeaderProvider writes it from the same
 * controller into request headers. The header value has the form product:version.
 */
package app.core

import android.app.Application
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigVersionHeadersTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun productConfigVersionFromResponsesGoesOutOnRequests() {
        val ctrl = CloudConfigCtrl.Builder().productId("p1").build(context)!!
        val listener = ConfigVersionListener(ctrl, HeyCenter(context, AppLogger), "p1")
        val provider = VersionHeaderProvider(ctrl)
        // Before any response is seen, the version header carries version 0 for product p1.
        assertEquals("p1:0", provider.getHeaders("https://h/a")["TAP-APP-CONF-VER"])

        // The header lookup is a function from header name to value; only TAP-APP-CONF-VER gets a
        // value here.
        listener.onHeaders("https://h/a") { if (it == "TAP-APP-CONF-VER") "p1:12" else null }
        assertEquals(
            mapOf("TAP-APP-CONF-VER" to "p1:12", "GSLB-OKHTTP" to "okhttp/4.9.3.7"),
            provider.getHeaders("https://h/b")
        )
    }

    @Test
    fun otherProductsAndMalformedVersionsAreIgnored() {
        val ctrl = CloudConfigCtrl.Builder().productId("p1").build(context)!!
        val listener = ConfigVersionListener(ctrl, HeyCenter(context, AppLogger), "p1")
        // Each of these is ignored in turn: a version for another product, a value with no version
        // part, and a missing header; the stored version stays p1 at 0.
        listener.onHeaders("u") { "p2:30" }
        listener.onHeaders("u") { "p1" }
        listener.onHeaders("u") { null }
        assertEquals("p1" to 0, ctrl.productVersion())
    }
}
