/*
 * Shows the self-update prompt on a bare AppCompat activity and checks that tapping its positive
 * button is logged as a statistics event. setUp registers the context in Koin, clears earlier logs
 * and initialises Statistics. tearDown clears the statistics context and the update-available flag
 * so no later test inherits them. The event is searched for in Robolectric's captured log under
 * its tracking tag.
 */
package com.oplus.mydevices.deviceui.devicecard.utils

import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.core.UpdateDialogBuilder
import com.heytap.mydevices.statistics.Statistics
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SauSelfUpdateUtilsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        startKoin { modules(module { single<Context> { context } }) }
        // Cleared so that the single() check below sees only this test's event.
        ShadowLog.clear()
        Statistics.init(context)
    }

    @After
    fun tearDown() {
        stopKoin()
        Statistics.applicationContext = null
        UpdateDialogBuilder.setUpdateAvailable(false)
    }

    @Test
    fun promptShowsAndItsPositiveButtonIsReportedAsTheDownloadDialogs() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Set before checkUpdate, so the check finds an update to offer and shows the prompt.
        UpdateDialogBuilder.setUpdateAvailable(true)
        SauSelfUpdateUtils.checkUpdate(activity)

        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("My Devices", shadowOf(dialog).title.toString())

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Polls up to five seconds in case the event is logged off the main thread; single() then
        // fails on zero entries or on more than one.
        val deadline = System.currentTimeMillis() + 5000
        while (ShadowLog.getLogsForTag("OplusTrack").isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        val event = ShadowLog.getLogsForTag("OplusTrack").single().msg
        assertTrue(event, event.contains("eventId=303980312") && event.contains("PositiveButton"))
    }
}
