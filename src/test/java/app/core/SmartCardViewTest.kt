/*
 * Checks that SmartCardView registers a callback with the SmartEngineChecker under its card name.
 * The view passes each view and code the engine reports to its listener in arrival order, and
 * drops the registration once the view is detached.
 */
package app.core

import android.view.View
import com.oplus.mydevices.smartengine.SmartEngineChecker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SmartCardViewTest {
    @Test
    fun engineViewsReachThePreviewUntilDetached() {
        val context = RuntimeEnvironment.getApplication()
        val checker = SmartEngineChecker()
        val received = mutableListOf<Pair<View?, Int>>()
        val card = SmartCardView("card", checker, null, { view, code, _ -> received += view to code }, context)
        val view = View(context)

        // The callback is keyed by the constructor's first argument. The second call's null view
        // with code 3 is delivered too, and 3 counts as an error code.
        checker.cardCallbacks.getValue("card").onCall(view, 0, "card")
        checker.cardCallbacks.getValue("card").onCall(null, 3, "card")
        assertEquals(listOf<Pair<View?, Int>>(view to 0, null to 3), received)
        assertEquals(true, card.isErrorCode(3))
        assertFalse(card.isErrorCode(0))

        card.detachView(view)
        assertFalse(checker.cardCallbacks.containsKey("card"))
    }
}
