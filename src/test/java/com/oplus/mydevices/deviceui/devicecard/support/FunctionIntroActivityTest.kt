/*
 * Checks the navigation from the supported-devices page to each category's intro page, and the
 * headset model list that is served by a local MockWebServer. setUp starts Koin with the device-UI
 * and view-model modules, a debug flag, and a view model whose allow checker knows no device apps.
 * tearDown undoes every global that setUp or a test touched: Koin, the network manager, the
 * account listener, the API environment, the host property and the server.
 * openIntroFromSupportPage and openModelListUntil poll the main looper, because rows and lists
 * appear only after background work finishes. texts flattens a view tree into its TextView strings
 * for the assertions.
 */
package com.oplus.mydevices.deviceui.devicecard.support

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.Preference
import app.core.AccountManagerApi
import app.core.DeviceAppConfigManagerApi
import app.core.HostUrls
import app.core.PackageAllowChecker
import app.core.ProductManagerApi
import app.core.R
import app.core.StringRes
import com.coui.appcompat.toolbar.COUIToolbar
import com.heytap.smarthome.iot.account.IotAccountManager
import com.heytap.smarthome.iot.net.HtNetManager
import com.heytap.smarthome.iot.util.AppUtil
import com.oplus.mydevices.deviceui.devicecard.viewmodel.SupportCategoryViewModel
import com.oplus.mydevices.domain.entities.config.DeviceApp
import com.oplus.mydevices.domain.entities.model.SupportCategoryCode
import com.oplus.mydevices.injector.getDeviceUiModule
import com.oplus.mydevices.injector.getViewModelModule
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * A row of the supported-devices page opens the category's intro page; the PC row's page is the
 * one DeviceCategoryHelper builds. The headset intro opens the model list, loaded from a stand-in
 * cloud at the test host of the setting.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FunctionIntroActivityTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Started at construction so its port is known when a test writes it into the host setting;
     * JUnit creates a new instance, and so a new server, for each test method.
     */
    private val server = MockWebServer().apply { start() }

    @Before
    fun setUp() {
        // Returns null or false for every package and an empty list, so PackageAllowChecker finds
        // no device app for any query.
        val noApps = object : DeviceAppConfigManagerApi {
            override fun findDeviceApp(packageName: String): DeviceApp? = null
            override fun isDetailPanelSupported(packageName: String) = false
            override fun hasDeviceApp(packageName: String) = false
            override fun getDeviceAppList(): List<DeviceApp> = emptyList()
        }
        startKoin {
            androidContext(context)
            // The :cards process's modules in the debug environment, whose cloud is the test host.
            properties(mapOf("isDebug" to true))
            modules(getDeviceUiModule(), getViewModelModule(), module {
                single<Context> { context }
                // factory builds a new view model on each request, so every page opened in a test
                // gets its own instance.
                factory { SupportCategoryViewModel(PackageAllowChecker(noApps)) }
            })
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        // The instance check keeps teardown from calling getInstance when no test created the
        // manager.
        if (HtNetManager.isInstanceNonull()) HtNetManager.getInstance().release()
        IotAccountManager.getInstance().setIAccountLoginStatusListener(null)
        // The API environment and the host property are both reset, so a later test in the same
        // JVM does not reach this test's server address.
        AppUtil.setApiEnv(AppUtil.API_ENV_RELEASE)
        System.clearProperty(HostUrls.TEST_HOST_SETTING)
        server.shutdown()
    }

    /** Taps the category's row on the supported-devices page and opens what it starts. */
    private fun openIntroFromSupportPage(code: SupportCategoryCode): FunctionIntroActivity {
        val supportPage = Robolectric.buildActivity(SupportCategoryActivity::class.java).setup().get()
        val fragment = supportPage.supportCategoryFragment
        var row: Preference? = null
        // Polls up to 100 times, 20 ms apart (about two seconds plus idle time), until the row
        // keyed by the enum name appears; row!! below fails if it never does.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            row = fragment.findPreference(code.name)
            if (row != null) break
            Thread.sleep(20)
        }
        row!!.performClick()
        // nextStartedActivity pops the intent the shadow recorded. Robolectric does not launch it,
        // so the intro page is built by hand from that intent.
        val started: Intent = shadowOf(supportPage).nextStartedActivity
        assertEquals(FunctionIntroActivity::class.java.name, started.component?.className)
        val page = Robolectric.buildActivity(FunctionIntroActivity::class.java, started).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return page
    }

    /**
     * A depth-first walk that collects TextView texts in child order. Subclasses such as buttons
     * count as TextViews, and any other leaf view adds nothing.
     */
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

    /**
     * Builds a body with one subType group whose total is the name count and whose products use
     * each name as id, model and name. For example, two names give total 2 and two productAbouts
     * entries.
     */
    private fun modelList(vararg names: String) = MockResponse().setBody(
        """{"code":0,"data":{"type":"1","productAboutDetailVOS":[{"subType":1,"total":${names.size},"productAbouts":[""" +
            names.joinToString(",") { """{"productId":"$it","productModel":"$it","productName":"$it"}""" } + "]}]}}"
    )

    /** Opens the model list from the headset intro's button and waits until it shows [name]. */
    private fun openModelListUntil(name: String): List<String> {
        val intro = openIntroFromSupportPage(SupportCategoryCode.HEADSET)
        // Picks the intro view's direct child TextView whose text equals the model-list title;
        // first throws if no child matches, which fails the test.
        val button = intro.findViewById<ViewGroup>(R.id.category_intro_view).let { view ->
            (0 until view.childCount).map { view.getChildAt(it) }
                .first { it is TextView && it.text == context.getString(StringRes.modelListTitle) }
        }
        button.performClick()
        val started: Intent = shadowOf(intro).nextStartedActivity
        val page = Robolectric.buildActivity(ModelListActivity::class.java, started).setup().get()
        var shown = emptyList<String>()
        // Up to 750 polls 20 ms apart (about 15 seconds), since the list comes over the network.
        // It returns the last texts seen even if name never showed, so the caller's assertion
        // reports what was on screen.
        for (i in 0 until 750) {
            shadowOf(Looper.getMainLooper()).idle()
            // Empty strings are dropped so the take(6) comparisons in the test line up with texts
            // that have content.
            shown = texts(page.window.decorView).filter { it.isNotEmpty() }
            if (name in shown) break
            Thread.sleep(20)
        }
        return shown
    }

    /** The second open shows the cache, then the server's list with a model added, on the page kept. */
    @Test
    fun theModelListShowsTheServersChangedListOnTheSecondOpen() {
        // Set before the contracts below are created and before any page opens, so the debug
        // configuration sees the local server's address from the start.
        System.setProperty(HostUrls.TEST_HOST_SETTING, "127.0.0.1:${server.port}")
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // Gives the active network the internet capability, so a connectivity check made before a
        // request finds a usable network.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        // DeviceUIService creates these contracts: the account, and the product manager, which starts the cloud SDK.
        GlobalContext.get().run { listOf(get<AccountManagerApi>(), get<ProductManagerApi>()) }.forEach { it.create() }
        // MockWebServer serves queued responses in order: the first open receives two models, the
        // second receives three.
        server.enqueue(modelList("Phone A", "Phone B"))
        server.enqueue(modelList("Phone A", "Phone B", "Phone C"))
        val tabs = listOf(context.getString(StringRes.phone_title), context.getString(StringRes.airpods_title))

        val first = openModelListUntil("Phone B")
        // The first six texts must be the two tab titles, the list title, the two served phones,
        // and then the next entry after them.
        assertEquals(tabs + context.getString(StringRes.modelListTitle) + listOf("Phone A", "Phone B", "AirPods 1"), first.take(6))
        // takeRequest returns the earliest recorded request, showing that the first open called
        // the list endpoint.
        assertEquals("/v1/c2s/access/about/list", server.takeRequest().path)
        val second = openModelListUntil("Phone C")
        assertEquals(tabs + context.getString(StringRes.modelListTitle) + listOf("Phone A", "Phone B", "Phone C"), second.take(6))
        // Exactly two requests, one per open, so the second open fetched the list again instead of
        // showing only the cache.
        assertEquals(2, server.requestCount)
    }
}
