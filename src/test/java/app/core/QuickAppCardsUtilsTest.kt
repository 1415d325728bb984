package app.core

import android.app.Application
import android.content.Context
import android.content.Intent
import com.oplus.mydevices.quickapp.devicepreview.packcard.DevicePackCardSettingActivity
import com.oplus.mydevices.quickapp.devicepreview.singlecard.DeviceSingleCardSettingActivity
import com.oplus.mydevices.quickapp.utils.CardServiceType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A quick-app card's click opens its settings screen by kind, carrying the widget code the screen reads back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QuickAppCardsUtilsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        startKoin { modules(module { single<Context> { app } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun eachCardKindOpensItsSettingsScreenWithTheWidgetCode() {
        val shadow = shadowOf(app)
        QuickAppCardsUtils.clickToBindDeviceActivity("10000460&7&2", CardServiceType.DevicePackCard)
        val pack = shadow.nextStartedActivity
        assertEquals(DevicePackCardSettingActivity::class.java.name, pack.component?.className)
        assertEquals("10000460&7&2", QuickAppCardsUtils.getWidgetCodeFromIntent2(pack))
        QuickAppCardsUtils.clickToBindDeviceActivity("10000580&1&5", CardServiceType.DeviceLockCard)
        assertEquals(DeviceSingleCardSettingActivity::class.java.name, shadow.nextStartedActivity.component?.className)
        QuickAppCardsUtils.clickToBindDeviceActivity("54&1&2", CardServiceType.DeviceSingleCard)
        assertEquals(DeviceSingleCardSettingActivity::class.java.name, shadow.nextStartedActivity.component?.className)
        QuickAppCardsUtils.clickToBindDeviceActivity("0&0&0", CardServiceType.Unknown)
        assertNull(shadow.nextStartedActivity)
    }

    @Test
    fun aWidgetCodeWithoutSessionIsBuiltFromTypeIdAndHost() {
        val intent = Intent().putExtra("cardType", 3).putExtra("hostId", "h").putExtra("cardId", true)
        assertEquals("3&0&h", QuickAppCardsUtils.getWidgetCodeFromIntent2(intent))
    }
}
