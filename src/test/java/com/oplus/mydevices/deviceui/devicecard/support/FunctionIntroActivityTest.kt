package com.oplus.mydevices.deviceui.devicecard.support

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.Preference
import app.core.DeviceAppConfig2
import app.core.PackageAllowChecker
import app.core.R
import app.core.StringRes
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.mydevices.deviceui.devicecard.viewmodel.SupportCategoryViewModel
import com.oplus.mydevices.domain.entities.config.DeviceApp
import com.oplus.mydevices.domain.entities.model.SupportCategoryCode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/**
 * A row of the supported-devices page opens the category's intro page; the PC row's page is the
 * one DeviceCategoryHelper builds.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FunctionIntroActivityTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        val noApps = object : DeviceAppConfig2 {
            override fun findDeviceApp(packageName: String): DeviceApp? = null
            override fun isDetailPanelSupported(packageName: String) = false
            override fun hasDeviceApp(packageName: String) = false
            override fun getDeviceAppList(): List<DeviceApp> = emptyList()
        }
        startKoin {
            modules(module {
                single<Context> { context }
                factory { SupportCategoryViewModel(PackageAllowChecker(noApps)) }
            })
        }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /** Taps the category's row on the supported-devices page and opens what it starts. */
    private fun openIntroFromSupportPage(code: SupportCategoryCode): FunctionIntroActivity {
        val supportPage = Robolectric.buildActivity(SupportCategoryActivity::class.java).setup().get()
        val fragment = supportPage.supportCategoryFragment
        var row: Preference? = null
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            row = fragment.findPreference(code.name)
            if (row != null) break
            Thread.sleep(20)
        }
        row!!.performClick()
        val started: Intent = shadowOf(supportPage).nextStartedActivity
        assertEquals(FunctionIntroActivity::class.java.name, started.component?.className)
        val page = Robolectric.buildActivity(FunctionIntroActivity::class.java, started).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return page
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theHeadsetRowOpensTheHeadsetIntro() {
        val page = openIntroFromSupportPage(SupportCategoryCode.HEADSET)

        assertFalse(page.isFinishing)
        assertEquals(context.getString(StringRes.categoryHeadset), page.findViewById<COUIToolbar>(R.id.toolbar_container).title)
        assertTrue(context.getString(R.string.headset_search_bluetooth_headset) in texts(page.findViewById(R.id.category_intro_view)))
    }

    @Test
    fun thePcRowOpensThePcPage() {
        val page = openIntroFromSupportPage(SupportCategoryCode.PC)

        assertFalse(page.isFinishing)
        assertEquals(context.getString(StringRes.categoryPc), page.findViewById<COUIToolbar>(R.id.toolbar_container).title)
        val shown = texts(page.findViewById(R.id.category_intro_view))
        assertTrue(context.getString(R.string.txt_intro_category_description) in shown)
        assertTrue(context.getString(R.string.txt_category_provider_info_item_three) in shown)
    }
}
