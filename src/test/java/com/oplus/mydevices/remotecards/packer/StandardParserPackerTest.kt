/*
 * Packs a device state onto a card tree built with DSLCoder, then reads the built bytes back as
 * JSON. The card starts with a root text and a child holding text and color, and the state sets
 * only the child's text. After onPack the child carries the state's text and has lost its color.
 * The root has lost its text but keeps its type.
 */
package com.oplus.mydevices.remotecards.packer

import android.app.Application
import com.oplus.smartenginehelper.dsl.DSLCoder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The packer writes a device's card content: the old values go, the device's state is set. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StandardParserPackerTest {
    @Test
    fun replacesTheCardValuesWithTheDeviceState() {
        val card = DSLCoder(
            """{"id":"root","type":"card","text":"old","child":[{"id":"name","type":"text","text":"x","color":"red"}]}"""
                .toByteArray()
        )
        val state = """{"id":"root","child":[{"id":"name","text":"Buds 80%"}]}"""
        StandardParserPacker(state.toByteArray()).onPack(card)

        val root = JSONObject(String(card.build()))
        val name = root.getJSONArray("child").getJSONObject(0)
        assertEquals("Buds 80%", name.getString("text"))
        assertFalse(name.has("color"))
        assertFalse(root.has("text"))
        assertEquals("card", root.getString("type"))
    }
}
