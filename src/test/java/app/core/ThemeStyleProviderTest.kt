/*
 * Compares ThemeStyleProvider's text, colour and pixel size pair for a card against the values
 * held in WidgetConstants. The test puts the application Context into Koin before the lookups and
 * stops Koin after each test, because Koin refuses a second start while one is running.
 */
package app.core

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.heytap.mydevices.common.utils.DisplayUtils
import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.quickapp.utils.CardServiceType
import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The card preview's look by card type: each pack code its own, every other card the defaults. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThemeStyleProviderTest {
    private val constants = WidgetConstants.instance
    private val provider = ThemeStyleProvider()

    /**
     * Only the type varies: the other constructor values are the same for every card, so any
     * difference in look comes from the type alone.
     */
    private fun card(type: Int) = CardData(type, 1, CardHost.LAUNCHER, CardServiceType.DevicePackCard, 2, 4)

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun packCodesGetTheirLookAndOtherCardsTheDefaults() {
        val context = RuntimeEnvironment.getApplication()
        startKoin { modules(module { single<Context> { context } }) }
        // Expected sizes go through the same dp-to-px conversion at the initial dpi, so the
        // comparisons are made in pixels.
        val dpi = DisplayUtils.getInitialDpi(context)
        fun px(dp: Float) = DisplayUtils.dpToPxWithDensity(dp, context, dpi)
        val small = card(WidgetConstants.code10000460)
        val medium = card(WidgetConstants.code10000461)
        assertEquals(constants.textForCode10000460, provider.getThemeText(small))
        assertEquals(constants.colorForCode10000461, provider.getThemeColor(medium))
        // The small pack code gets primary then tertiary and the medium one gets primary twice.
        // Every other card, a null one included, gets secondary then primary.
        assertEquals(px(constants.primarySize) to px(constants.tertiarySize), provider.getThemeSizes(context, small))
        assertEquals(px(constants.primarySize) to px(constants.primarySize), provider.getThemeSizes(context, medium))
        for (other in listOf(null, card(WidgetConstants.code10000462), card(WidgetConstants.code54))) {
            assertEquals(constants.defaultText, provider.getThemeText(other))
            assertEquals(constants.defaultColor, provider.getThemeColor(other))
            assertEquals(px(constants.secondarySize) to px(constants.primarySize), provider.getThemeSizes(context, other))
        }
    }
}
