/*
 * Checks SubTitleTslMapper.applySubTitle on a lamp. The mappings come from
 * SubTitleTslMappingConfig for the lamp type. When the lamp is online, its property values are
 * turned into subtitle text. When it is offline, only the disconnected text is shown. Expected
 * strings are built from the same string resources, through Koin's Context, so the test works in
 * any locale.
 */
package com.oplus.mydevices.quickapp.data

import android.app.Application
import android.content.Context
import app.core.StringRes
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.device.TSLItem
import com.oplus.mydevices.domain.entities.plugin.DeviceStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The quick card's smart-home subtitle: only the highest-priority mappings that apply are shown. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SubTitleTslMapperTest {

    /**
     * Read on each use. It is the same Robolectric application that Koin hands out.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        startKoin { modules(module { single<Context> { context } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * The lamp reports brightness 80 and light mode 2. Only the online state changes between the
     * cases.
     */
    private fun lamp(online: Boolean) = DeviceInfo(
        id = "lamp", online = online, type = DeviceType.LAMP,
        tslList = listOf(TSLItem("brightness_512_2", 80), TSLItem("lightMode_512_4", 2))
    )

    @Test
    fun connectedLampShowsBrightnessThenModeAndDisconnectedOnlyTheDisconnectedText() {
        // Mappings for the lamp type under the key "sAf1".
        val mappings = SubTitleTslMappingConfig.getMappings(DeviceType.LAMP, "sAf1")
        // The status the subtitle is applied to. The result is nullable, so it is read with ?.
        val base = DeviceStatus("base")

        // Online: the brightness template filled with "80", then a space, then the text for light
        // mode 2.
        val connected = SubTitleTslMapper.applySubTitle(lamp(true), base, mappings)
        assertEquals(
            context.getString(StringRes.brightnessTemplate, "80") + " " + context.getString(StringRes.lightModeText2),
            connected?.mainStatus
        )

        // Offline: the property values are dropped and only the disconnected text is left.
        val disconnected = SubTitleTslMapper.applySubTitle(lamp(false), base, mappings)
        assertEquals(context.getString(StringRes.disconnectedText), disconnected?.mainStatus)
    }
}
