/*
 * Checks how ShortcutMenuKt.toShortcut turns a ShortcutMenu into a shortcut for a given device
 * type. Only the id "tv_power" on a TV device is marked to show on home cards.
 */
package com.oplus.mydevices.domain.entities.compat

import android.app.Application
import com.oplus.mydevices.domain.entities.device.DeviceType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShortcutMenuTest {

    /**
     * Builds a menu with fixed values in every field except the id and icon URI, so each case
     * differs only in those two.
     */
    private fun menu(id: String, iconUri: String?) = ShortcutMenu(
        shortcutId = id, shortcutName = "name", iconUri = iconUri, action = "act", componentType = 1,
        links = "links", extra = null, state = 2, stateData = "on", style = 3, componentExtra = null,
    )

    @Test
    fun onlyTheTvPowerShortcutShowsOnHomeCards() {
        // A null icon URI comes out as "" for both the icon and the highlight icon, while
        // stateData is passed through unchanged.
        val tvPower = ShortcutMenuKt.toShortcut(menu("tv_power", null), DeviceType.TV)
        assertTrue(tvPower.isShowOnHomeCards)
        assertEquals("", tvPower.iconUri)
        assertEquals("", tvPower.iconHighlightUri)
        assertEquals("on", tvPower.stateData)

        // The same tv_power id on a non-TV type is not shown, so both the id and the type are
        // required.
        assertFalse(ShortcutMenuKt.toShortcut(menu("tv_power", "uri"), DeviceType.OTHER).isShowOnHomeCards)
        assertFalse(ShortcutMenuKt.toShortcut(menu("volume", "uri"), DeviceType.TV).isShowOnHomeCards)
    }
}
