/*
 * Tests ValueParser's placeholder substitution over a DeviceRequest built from a minimal card
 * model and a device. A lookup lambda stands in for the language strings.
 */
package com.oplus.cardparser

import android.app.Application
import app.core.DeviceRequest
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.model.CardModel
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.domain.entities.model.Property
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The card text substitution that the card parsers rest on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ValueParserTest {

    private fun parser(device: DeviceInfo, words: Map<String, String>): ValueParser {
        val card = CardModel(layout = "", layoutKey = "k", productId = "p", spec = CardSpec.SMALL)
        val request = DeviceRequest(RuntimeEnvironment.getApplication(), device, card, null, false)
        // A missing key gives null from the map, which is what lets the default after "|" apply.
        return ValueParser(request) { words[it] }
    }

    @Test
    fun substitutesDeviceWordsAndKeepsEventPlaceholders() {
        val device = DeviceInfo(id = "d1", name = "Tom's \"Buds\"")
        val parser = parser(device, mapOf("title" to "Battery"))
        val text = parser.substituteValue(
            "\${deviceInfo.name}|\${lan.title|Fallback}|\${lan.missing|Default}|\${const.eventValue}|\${deviceInfo.nothing}"
        )
        // Traced: the name's double quotes come out backslash-escaped; lan.title is found
        // (Battery); lan.missing is absent, so its default is used; const.eventValue is left as
        // written; an unknown deviceInfo field becomes empty.
        assertEquals("Tom's \\\"Buds\\\"|Battery|Default|\${const.eventValue}|", text)
    }

    @Test
    fun aPropertyWithoutFormatGivesItsOwnValue() {
        val parser = parser(DeviceInfo(id = "d1", name = "Lamp"), emptyMap())
        val brightness = Property(id = "brightness", value = 42)
        // With no format given, the property value 42 comes back as its plain text.
        assertEquals("42", parser.getPropertyValue(null, listOf(brightness), "brightness"))
    }
}
