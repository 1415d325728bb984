package com.heytap.mydevices.common.utils

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DisplayUtilsTest {

    /** A 1080-wide phone snaps densities more than 70 away from 480 to 480 and keeps the others. */
    @Test
    @Config(qualifiers = "w360dp-h800dp-xxhdpi")
    fun densityIsSnappedToTheBaselineOfTheScreenBucket() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(480, DisplayUtils.adjustDensityByResolution(context, 400))
        assertEquals(420, DisplayUtils.adjustDensityByResolution(context, 420))
        assertEquals(550, DisplayUtils.adjustDensityByResolution(context, 550))
    }

    /** A short side between the buckets (900 px) matches no baseline, so the density passes through. */
    @Test
    @Config(qualifiers = "w300dp-h600dp-xxhdpi")
    fun densityPassesThroughBetweenBuckets() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(300, DisplayUtils.adjustDensityByResolution(context, 300))
    }
}
