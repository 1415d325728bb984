package com.heytap.mydevices

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.core.ViewIds
import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper
import com.oplus.mydevices.deviceui.devicecard.DeviceCardHomeActivity
import com.oplus.mydevices.domain.entities.device.BatteryInfo
import com.oplus.mydevices.domain.entities.device.BatteryType
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.device.SourceType
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowSystemProperties

/**
 * Walks the app by touch on a phone of 360 by 740 dp, from the home screen to the screens within
 * three touches: the user statement, the toolbar's action and overflow items and what they open, a
 * tap and a long press on each device card, and the empty state once the cards are hidden. Each touch
 * goes down and up at the view's place on the screen, so a view that is covered is not reached. On
 * each screen every shown control or text that the code uses must have a size and lie on the screen;
 * the views are printed and the screen's picture is written to target/walk/.
 */
@RunWith(RobolectricTestRunner::class)
// A sandbox of its own (keyed by an instrumented package that names no class): the started app lives
// in process-wide singletons, which a shared sandbox keeps from the test that ran first.
@Config(application = Application::class, qualifiers = "w360dp-h740dp", instrumentedPackages = ["sandbox.walk"])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreenWalkTest {

    private val host: Application get() = RuntimeEnvironment.getApplication()
    private val budsMac = "00:11:22:33:44:55"
    private val buds = DeviceInfo(
        OplusBluetoothAdapterWrapper.md5Hash(budsMac), name = "My Buds", mac = budsMac, packageName = "com.heytap.mydevices",
        feature = 0x800, type = DeviceType.BTDEVICE, source = SourceType.BLUETOOTH
    )
    private val pods = DeviceInfo(
        "pods-1", name = "My Pods", online = true, connectState = ConnectState.CONNECTED, type = DeviceType.HEADSET,
        packageName = "com.heytap.mydevices", deviceStatusData = DeviceInfo.DeviceStatusData(
            batteryList = listOf(BatteryInfo(BatteryType.LEFT, 80), BatteryInfo(BatteryType.RIGHT, 70), BatteryInfo(BatteryType.BOX, 50))
        )
    )

    private val faults = ArrayList<String>()

    @Before
    fun setUp() = ShadowSystemProperties.override("mydevices.os_version", "27")

    @After
    fun tearDown() = stopKoin()

    @Test
    fun everyScreenWithinThreeTouchesOfTheHomeScreenIsUsable() {
        // The linker, whose presence shows the add menu, and the Bluetooth permissions that a delete asks for.
        shadowOf(host.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.oplus.linker"; applicationInfo = ApplicationInfo().apply { packageName = "com.oplus.linker" }
        })
        shadowOf(host).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        startCardsOverTheCore(host, listOf(pods, buds))
        val home = Robolectric.buildActivity(DeviceCardHomeActivity::class.java).setup().get()
        val root = home.window.decorView
        val cards = home.findViewById<ViewGroup>(ViewIds.cardList)
        waitFor { cards.childCount == 2 }

        val statement = ShadowDialog.getLatestDialog() as AlertDialog
        check("user statement", statement.window!!.decorView)
        tap("user statement", statement.getButton(AlertDialog.BUTTON_POSITIVE))
        assertFalse("user statement: the agree button is not reached", statement.isShowing)
        waitFor { home.findViewById<TextView>(ViewIds.subtitle).text.isNotEmpty() }
        // A phone's clock is far past the time 0 that the screen's one-second click guard starts from.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        check("home", root)

        val category = open("category", firstRow(open("Supported devices", find(root, "Supported devices"))))
        open("model list", find(category, "Model list title"))
        val types = open("Add device", find(open("overflow", find(root, "More options")), "Add device"))
        open("headphones tip", find(types, "Headphones"))
        val edit = open("Edit cards", find(open("overflow", find(root, "More options")), "Edit cards"))
        waitFor { firstRow(edit) != null }
        assertNotNull("Edit cards: no card is listed", firstRow(edit))
        assertNotNull("Edit cards: the page has no title", find(edit, "Show on home screen"))

        for (i in 0 until cards.childCount) {
            val card = cards.getChildAt(i)
            open("card detail menu $i", open("card detail $i", card).findViewById(ViewIds.toolbar_menu))
            shadowOf(host).latestPopupWindow.dismiss()
            waitFor(1100) { false } // the list takes one long press a second
            val menu = open("card menu $i", card, long = true) as ViewGroup
            if (menu.childCount < 2) shadowOf(host).latestPopupWindow.dismiss() else {
                open("card delete $i", menu.getChildAt(1))
                val ask = ShadowDialog.getLatestDialog() as AlertDialog
                tap("card delete $i", ask.getButton(AlertDialog.BUTTON_NEGATIVE))
                assertFalse("card delete $i: the cancel button is not reached", ask.isShowing)
            }
        }

        // Hidden from their menus, the cards leave the empty state, whose button opens the device types.
        repeat(2) {
            waitFor(1100) { false }
            val card = cards.getChildAt(0)
            tap("home", card, long = true)
            tap("card menu", (shadowOf(host).latestPopupWindow.contentView as ViewGroup).getChildAt(0))
            waitFor { !card.isAttachedToWindow }
        }
        waitFor { cards.getChildAt(0)?.findViewById<View>(ViewIds.button)?.isShown == true }
        check("empty home", root)
        open("Add device", cards.getChildAt(0).findViewById(ViewIds.button))
        assertTrue(faults.joinToString("\n"), faults.isEmpty())
    }

    /**
     * Taps [view] as a user does and checks what the tap opened: the activity that it started (built
     * with its intent) with any dialog that this shows, a dialog or a popup. Returns the top window.
     */
    private fun open(screen: String, view: View?, long: Boolean = false): View {
        while (shadowOf(host).nextStartedActivity != null) Unit // only what this tap starts
        val dialog = ShadowDialog.getLatestDialog()
        val popup = shadowOf(host).latestPopupWindow
        tap(screen, view, long)
        val intent = shadowOf(host).nextStartedActivity
        var top: View? = null
        // A screen of another app (an intent that no activity of this app takes) is left out.
        val info = intent?.let { host.packageManager.resolveActivity(it, 0)?.activityInfo }
        if (info != null) {
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, intent).setup().get()
            waitFor(1000) { false }
            // A second on the screen's clock too: its own delayed steps (a list shown after a delay) run.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            top = activity.window.decorView
            check(screen, top)
        }
        val shown = ShadowDialog.getLatestDialog()?.takeIf { it !== dialog && it.isShowing }?.window?.decorView
            ?: shadowOf(host).latestPopupWindow?.takeIf { it !== popup && it.isShowing }?.contentView
        assertTrue("$screen: the touch opened nothing", intent != null || shown != null)
        shown?.let { check(if (intent != null) "$screen dialog" else screen, it.rootView) }
        return shown ?: top ?: view!!.rootView
    }

    private fun firstRow(root: View): View? = views(root).firstOrNull { it.isShown && it.isClickable && it.parent is RecyclerView }

    /**
     * Fails when a shown text, image with a picture, button or clickable view with an id is 0 px, or lies off the
     * 360 x 740 screen (in the direction that no scrolling parent can bring it into).
     */
    private fun check(screen: String, window: View) {
        val root = window.rootView
        println("== $screen\n" + dump(root))
        snap(root, screen)
        val width = root.resources.displayMetrics.widthPixels
        val height = root.resources.displayMetrics.heightPixels
        views(root).filter { it.isShown && uses(it) }.forEach { v ->
            val at = IntArray(2).also { v.getLocationOnScreen(it) }
            val name = "$screen: ${describe(v)}"
            val fault = if (v.width <= 0 || v.height <= 0) "$name is 0 px"
            else if (!(scrolls(v, true) || at[0] >= 0 && at[0] + v.width <= width) ||
                !(scrolls(v, false) || at[1] >= 0 && at[1] + v.height <= height)) "$name lies off the screen" else null
            if (fault != null) faults += fault
        }
    }

    private fun uses(v: View) =
        if (v is TextView) v.text.isNotBlank() || v.isClickable else v.id != View.NO_ID && (v is ImageView && v.drawable != null || v is Button || v.isClickable)

    private fun scrolls(v: View, across: Boolean): Boolean {
        var p = v.parent
        while (p is View) {
            if (if (across) p.canScrollHorizontally(1) || p.canScrollHorizontally(-1) else p.canScrollVertically(1) || p.canScrollVertically(-1)) return true
            p = p.parent
        }
        return false
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun describe(v: View): String {
        val id = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("#${v.id}") else "-"
        val at = IntArray(2).also { v.getLocationOnScreen(it) }
        val text = (v as? TextView)?.text?.let { " '$it'" } ?: ""
        return "${v.javaClass.simpleName} $id$text ${v.width}x${v.height} at ${at[0]},${at[1]}"
    }

    private fun dump(v: View, depth: Int = 0): String =
        "  ".repeat(depth) + describe(v) + (if (v.isShown) "" else " (hidden)") + "\n" +
            if (v is ViewGroup && v.visibility == View.VISIBLE) (0 until v.childCount).joinToString("") { dump(v.getChildAt(it), depth + 1) } else ""

    private fun snap(root: View, screen: String) {
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        File("target/walk").mkdirs()
        File("target/walk/${screen.replace(' ', '-')}.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Touches [view] where it lies on the screen, as a finger does: down and up at its centre, sent to
     * its window, with [long] a hold past the long-press time. A view that is not shown fails the walk.
     */
    private fun tap(screen: String, view: View?, long: Boolean = false) {
        assertNotNull("$screen: nothing to touch", view)
        assertTrue("$screen: ${describe(view!!)} is not shown", view.isShown && view.width > 0 && view.height > 0)
        val root = view.rootView
        val origin = IntArray(2).also { root.getLocationOnScreen(it) }
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        val x = (at[0] - origin[0] + view.width / 2).toFloat()
        val y = (at[1] - origin[1] + view.height / 2).toFloat()
        val down = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        if (long) ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100L, TimeUnit.MILLISECONDS)
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        // A list clicks its item once the pressed state has shown.
        ShadowLooper.idleMainLooper(ViewConfiguration.getPressedStateDuration() + 100L, TimeUnit.MILLISECONDS)
    }

    private fun find(root: View, text: String): View? =
        ArrayList<View>().also { root.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT or View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }
            .firstOrNull { it.isShown }
}
