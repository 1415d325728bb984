package com.oplus.mydevices.deviceui.devicetypes

import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import shared.R

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MoreDeviceTypesPanelFragmentTest {

    @Before
    fun setUp() {
        val app: Application = RuntimeEnvironment.getApplication()
        startKoin { modules(module { single<Context> { app } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /** The add-device panel's car card opens the car-connect settings. */
    @Test
    fun carCardOpensCarConnectSettings() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = MoreDeviceTypesPanelFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        fragment.requireView().findViewById<android.view.View>(R.id.item_car).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals("oplus.intent.action.CARCONNECT_SETTINGS", started.action)
        assertEquals("com.oplus.mydevices.car", started.getStringExtra("pageSource"))
    }
}
