/*
 * Checks how QuickCardsController turns home-screen and widget calls into CardLifecycleListener
 * callbacks. RecordingLifecycle logs each callback with its widget code and device ids appended.
 * The test compares the whole log against the expected order.
 */
package app.core

import android.app.Application
import com.oplus.mydevices.domain.entities.model.CardHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QuickCardsControllerTest {

    /**
     * Each entry joins the callback name, the widget code and the list's toString, so cardShow for
     * w1 with d1 reads cardShow:w1[d1].
     */
    private class RecordingLifecycle : CardLifecycleListener {
        val calls = mutableListOf<String>()
        override fun onActivityCreate(cardHost: CardHost) { calls += "activityCreate" }
        override fun onActivityDestroy(cardHost: CardHost) { calls += "activityDestroy" }
        override fun onResume(cardHost: CardHost) { calls += "resume" }
        override fun onPause(cardHost: CardHost) { calls += "pause" }
        override fun onCardCreate(widgetCode: String) { calls += "cardCreate:$widgetCode" }
        override fun onCardDestroy(widgetCode: String, deviceIdList: List<String>) { calls += "cardDestroy:$widgetCode$deviceIdList" }
        override fun onCardShow(widgetCode: String, deviceIdList: List<String>) { calls += "cardShow:$widgetCode$deviceIdList" }
        override fun onCardHide(widgetCode: String, deviceIdList: List<String>) { calls += "cardHide:$widgetCode$deviceIdList" }
    }

    @Test
    fun homeScreenAndWidgetEventsReachTheCardLifecycle() {
        val lifecycle = RecordingLifecycle()
        // Every callback must already be in the log right after the calls, with no waiting.
        val controller = QuickCardsController(lifecycle)

        // The home screen's create, resume, pause and destroy, as DeviceHomeViewModel sends them.
        controller.addCard(CardHost.DEVICE_CENTER)
        controller.showCard(CardHost.DEVICE_CENTER)
        controller.hideCard(CardHost.DEVICE_CENTER)
        controller.removeCard(CardHost.DEVICE_CENTER)
        // A widget's create, show, hide and destroy, as the quick-app card provider sends them.
        controller.deleteWidget("w1")
        controller.refreshDevices("w1", listOf("d1"))
        controller.unbindDevices("w1", listOf("d1"))
        controller.bindDevices("w1", listOf("d1"))

        // Matched by position, the expected log maps addCard, showCard, hideCard and removeCard to
        // activityCreate, resume, pause and activityDestroy. It maps deleteWidget, refreshDevices,
        // unbindDevices and bindDevices to cardCreate, cardShow, cardHide and cardDestroy.
        assertEquals(
            listOf(
                "activityCreate", "resume", "pause", "activityDestroy",
                "cardCreate:w1", "cardShow:w1[d1]", "cardHide:w1[d1]", "cardDestroy:w1[d1]",
            ),
            lifecycle.calls,
        )
    }
}
