package com.oplus.mydevices.remotecards.provider

import android.content.Context
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DeviceLiteCardWidgetProviderTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The provider registers its trusted hosts through BaseApplication, which takes the
        // Context from Koin.
        startKoin { modules(module { single<Context> { context } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun provider(caller: String?): DeviceLiteCardWidgetProvider {
        val provider = Robolectric.setupContentProvider(
            DeviceLiteCardWidgetProvider::class.java, DeviceLiteCardWidgetProvider.AUTHORITY
        )
        shadowOf(provider).setCallingPackage(caller)
        return provider
    }

    private fun instance(id: String?) = Bundle().apply { id?.let { putString("instanceId", it) } }

    @Test
    fun untrustedHostIsRefusedBeforeAnyCardHandlerRuns() {
        val result = provider("com.example.other").call("onCardDestroy", null, instance("1"))!!
        assertEquals(-1, result.getInt("code"))
        assertEquals("permission denied to CardWidgetProvider", result.getString("message"))
    }

    @Test
    fun trustedHostGetsTheLifecycleReplies() {
        val provider = provider(context.packageName)
        // A create without an instance id cannot build a card.
        val created = provider.call("onCardCreate", null, instance(null))!!
        assertEquals(-2, created.getInt("code"))
        assertEquals("missing instance id", created.getString("message"))
        // Subscribe, unsubscribe and destroy of an unknown instance still report success.
        for (method in listOf("onCardSubscribe", "onCardUnsubscribe", "onCardDestroy")) {
            assertEquals(method, 0, provider.call(method, null, instance("unknown"))!!.getInt("code"))
        }
        // An update without an instance id is refused the same way as a create.
        assertEquals(-2, provider.call("onCardUpdate", null, instance(null))!!.getInt("code"))
    }
}
