package com.oplus.mydevices.deviceui.devicetypes

import android.app.Application
import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
import shared.DeviceTypesPanelBinding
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

        fragment.requireView().findViewById<android.view.View>(R.id.car_device_id_layout).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals("oplus.intent.action.CARCONNECT_SETTINGS", started.action)
        assertEquals("com.oplus.mydevices.car", started.getStringExtra("pageSource"))
    }

    /** The flow order and the tablet's equal heights name the panel's cards by their view ids. */
    @Test
    fun layoutIdsNameThePanelCards() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val panel = DeviceTypesPanelBinding.inflate(activity.layoutInflater, null, false)
        val viewModel = MoreDeviceTypesPanelViewModel()
        val ids = listOf(true, false).flatMap { viewModel.getLayoutIconIds(it).toList() + viewModel.getDeviceTypeIds(it) }

        ids.forEach { assertTrue(panel.layoutContent.findViewById<android.view.View>(it) is ConstraintLayout) }
        assertEquals(panel.itemIphone, panel.root.findViewById(viewModel.getDeviceTypeIds(false)[2]))
    }
}
