/*
 * Runs SingleSmallCardCoder.bindCard on a connected headset DeviceInfo, over a DSLCoder built from
 * a minimal JSON tree. It then parses the coder's output and checks what was written into each
 * view, found by its id. The tree holds only ids, one child per view the coder is expected to
 * reach. Koin is started only for the shortcut test, inside a try block whose finally stops it, so
 * a failing bind leaves no Koin context behind.
 */
package app.core

import android.app.Application
import android.content.Context
import com.oplus.mydevices.domain.entities.cards.Shortcut
import com.oplus.mydevices.domain.entities.device.BatteryInfo
import com.oplus.mydevices.domain.entities.device.BatteryType
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.smartenginehelper.dsl.DSLCoder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The small single card of connected earbuds shows each battery, and the lowest bud in the single view. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardCoderBatteryTest {
    @Test
    fun earbudsCardShowsEachBatteryAndTheLowestBud() {
        val buds = DeviceInfo(
            "buds", name = "Buds", connectState = ConnectState.CONNECTED, online = true, type = DeviceType.HEADSET,
            deviceStatusData = DeviceInfo.DeviceStatusData(batteryList = listOf(
                BatteryInfo(BatteryType.LEFT, 70, false),
                BatteryInfo(BatteryType.RIGHT, 40, true),
                BatteryInfo(BatteryType.BOX, 10, false),
            ))
        )
        // These are the ids the coder binds into; getValue below throws NoSuchElementException if
        // an expected one is missing from the output.
        val ids = listOf("card", "imageIv", "nameTv", "statusTv", "singleBatteryView", "multiBatteryView",
            "prominentHintTv", "prominentTv", "device_card_shortcut_btn")
        val tree = JSONObject().put("id", "root").put("child", org.json.JSONArray(ids.map { JSONObject().put("id", it) }))
        val coder = DSLCoder(tree.toString().toByteArray())

        SingleSmallCardCoder(RuntimeEnvironment.getApplication(), CardSpec.SMALL).bindCard(coder, buds)

        // coder.build() returns the tree with the bound values, and the children are indexed by id
        // so each view can be looked up by name.
        val views = JSONObject(String(coder.build())).getJSONArray("child")
        val byId = (0 until views.length()).map { views.getJSONObject(it) }.associateBy { it.getString("id") }
        val single = byId.getValue("singleBatteryView")
        // the box is left out of the minimum: the right bud, charging, is the lowest
        assertEquals(40, single.getJSONObject("batterySingle").getInt("value"))
        // The charge flag follows the right bud, the one whose value won the minimum of 70 and 40.
        assertEquals(true, single.getJSONObject("batterySingle").getBoolean("charge"))
        // 8 is View.GONE: the single view is hidden for these earbuds, while the multi view shows
        // with 0, View.VISIBLE.
        assertEquals(8, single.getInt("visibility"))
        val multi = byId.getValue("multiBatteryView")
        assertEquals(0, multi.getInt("visibility"))
        // Each battery goes to its own key: left 70, right 40 and box 10.
        assertEquals(70, multi.getJSONObject("batteryLeft").getInt("value"))
        assertEquals(40, multi.getJSONObject("batteryRight").getInt("value"))
        assertEquals(10, multi.getJSONObject("batteryBox").getInt("value"))
        // Only the single view receives the batterySingle key.
        assertFalse(multi.has("batterySingle"))
    }

    /** A selected shortcut that is also loading (state 3) shows selected, as the medium card reads the bits. */
    @Test
    fun selectedShortcutStaysSelectedWhileLoading() {
        val buds = DeviceInfo("buds", name = "Buds", connectState = ConnectState.CONNECTED, online = true, type = DeviceType.HEADSET)
        buds.setDeviceShortCuts(listOf(Shortcut("anc", "Noise control", isShowOnHomeCards = true, state = 3)))
        val tree = JSONObject().put("id", "root")
            .put("child", org.json.JSONArray().put(JSONObject().put("id", "device_card_shortcut_btn")))
        val coder = DSLCoder(tree.toString().toByteArray())

        val context: Context = RuntimeEnvironment.getApplication()
        startKoin { modules(module { single<Context> { context } }) }
        try {
            SingleSmallCardCoder(context, CardSpec.SMALL).bindCard(coder, buds)
        } finally {
            stopKoin()
        }

        val button = JSONObject(String(coder.build())).getJSONArray("child").getJSONObject(0)
        assertTrue(button.getBoolean("select"))
        assertTrue(button.getBoolean("consumeTouchEvent"))
    }
}
