package app.core

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import com.heytap.mydevices.common.utils.DisplayUtils

/**
 * The app's base activity: drawn behind the system bars, it hands each change of the window insets
 * to the handler that [createInsetsHandler] gives, and lets subclasses pad and colour the
 * navigation bar area.
 */
abstract class BaseThemeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val handler = createInsetsHandler()
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { _, insets ->
            handler.onInsetsChanged(insets)
            insets
        }
    }

    abstract fun createInsetsHandler(): InsetsHandler

    /** Whether the navigation bar shows keys, that is, the system does not navigate by gestures. */
    fun hasVirtualKey(): Boolean = !DisplayUtils.isGestureNavigationMode(this)

    /** Pads the content so that it stays clear of the navigation bar. */
    fun applyNavBarPadding(left: Int, top: Int, right: Int, bottom: Int) {
        findViewById<View>(android.R.id.content).setPadding(left, top, right, bottom)
    }

    fun setNavigationBarColor(color: Int) {
        window.navigationBarColor = color
    }
}
