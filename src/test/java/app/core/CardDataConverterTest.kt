/*
 * Runs both forms of CardDataConverter.convert. One builds a DSLCoder from a CardModel layout and
 * a DeviceInfo; the other rewrites click-data bytes for a given host, spec and widget code.
 */
package app.core

import android.app.Application
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.domain.entities.model.CardModel
import com.oplus.mydevices.domain.entities.model.CardSpec
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A device card's content: the card model's layout with the device's values; the host and widget code filled in later. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardDataConverterTest {

    @Test
    fun writesTheDeviceIntoTheLayoutAndTheHostIntoTheData() {
        // ${'$'} puts a literal dollar sign in the raw string, so the converter, not Kotlin,
        // resolves ${deviceInfo.name} and ${lan.state|Idle}.
        val layout = """{"id":"root","type":"group","child":[""" +
            """{"id":"title","type":"text","text":"${'$'}{deviceInfo.name}"},""" +
            """{"id":"sub","type":"text","text":"${'$'}{lan.state|Idle}"}]}"""
        val card = CardModel(layout = layout, layoutKey = "k", productId = "p", spec = CardSpec.SMALL)
        val coder = CardDataConverter.convert(
            RuntimeEnvironment.getApplication(), card, DeviceInfo("d1", name = "Lamp"), { null }, false
        )!!
        val children = JSONObject(String(coder.build())).getJSONArray("child")
        assertEquals("Lamp", children.getJSONObject(0).getString("text"))
        // No lan.state value is given, so the text after the bar, Idle, is used.
        assertEquals("Idle", children.getJSONObject(1).getString("text"))

        // The click parameters that the parsers write carry "${host}"; the launcher's host fills it.
        val clickData = """{"params":"${'$'}{host}&${'$'}{widgetCode}"}""".toByteArray()
        // CardHost.LAUNCHER gives 2 for ${host}, and ${widgetCode} takes the passed 38&1&2 as it
        // is.
        assertEquals(
            """{"params":"2&38&1&2"}""",
            String(CardDataConverter.convert(clickData, CardHost.LAUNCHER, CardSpec.SMALL, "38&1&2"))
        )

        val noDsl = card.copy(layout = "not a card")
        // A layout that is not card JSON makes convert return null instead of throwing.
        assertNull(CardDataConverter.convert(RuntimeEnvironment.getApplication(), noDsl, DeviceInfo("d1"), null, false))
    }
}
