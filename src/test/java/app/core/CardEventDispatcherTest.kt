/*
 * Tests CardEventDispatcher with three collaborators built by recorder(). Each one logs every
 * call's method name and arguments into one shared list, so a test can check what a click reached
 * and in what order. Clicks are dispatched as the launcher's small card, with the click JSON and
 * the chosen value put in a Bundle.
 */
package app.core

import android.app.Application
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.domain.entities.model.CardSpec
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A card click on the launcher card reaches the device control with the clicked value. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardEventDispatcherTest {
    private val calls = mutableListOf<String>()

    private inline fun <reified T> recorder(): T = Proxy.newProxyInstance(
        T::class.java.classLoader, arrayOf(T::class.java)
    ) { _, method, args ->
        calls += method.name + (args?.toList() ?: emptyList<Any?>())
        // Calls declared to return a List get an empty list rather than null, so the dispatcher
        // can iterate the answer.
        if (method.returnType == List::class.java) emptyList<Any>() else null
    } as T

    /**
     * The three recorders share calls, so entries from any of them interleave in one list.
     */
    private val dispatcher = CardEventDispatcher(recorder(), recorder(), recorder())

    private fun click(method: String, data: String, value: String) = dispatcher.dispatch(
        RuntimeEnvironment.getApplication(), method,
        Bundle().apply {
            putString("com.oplus.cardparser.params.data", data)
            putString("value", value)
        },
        CardHost.LAUNCHER, CardSpec.SMALL, null
    )

    @Test
    fun opControlSendsTheClickedValueInPlaceOfThePlaceholder() {
        // ${const.eventValue} is replaced by the bundle's value, 1.
        click("com.oplus.cardparser.op.ctrl", """{"did":"d1","code":"power","v":"${'$'}{const.eventValue}"}""", "1")
        assertEquals(listOf("ctrlDevice[d1, power, 1]"), calls)
    }

    @Test
    fun smartHomeControlNamesDeviceProductCodeAndCardSpec() {
        click("com.oplus.cardparser.heyThings.ctrl", """{"did":"d2","pid":"p9","code":"on"}""", "0")
        // The call has five arguments: did, pid, code, the card spec's value and the clicked
        // value.
        assertEquals("ctrlDevice[d2, p9, on, ${CardSpec.SMALL.spec}, 0]", calls.first())
        // No visible device has the id, so no click is reported to the smart-home side.
        assertEquals(listOf("getVisibleDevices[]"), calls.drop(1))
    }

    @Test
    fun onlyTheCardParserMethodsAreCardEvents() {
        assertTrue(dispatcher.isCardEvent("com.oplus.cardparser.op.JUMP"))
        // The method name is matched case-sensitively: JUMP is a card event and jump is not.
        assertFalse(dispatcher.isCardEvent("com.oplus.cardparser.op.jump"))
    }

    @Test
    fun aClickWithoutDataSendsNoExtraData() {
        dispatcher.dispatch(
            RuntimeEnvironment.getApplication(), "com.oplus.cardparser.broadcast",
            Bundle().apply { putString("com.oplus.cardparser.params.uri", "com.example.CLICK") },
            CardHost.LAUNCHER, CardSpec.SMALL, null
        )
        val sent = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.single { it.action == "com.example.CLICK" }
        // Without params.data, the intent still carries the extra key, with a null value.
        assertTrue(sent.hasExtra("extra"))
        assertNull(sent.getStringExtra("extra"))
    }
}
