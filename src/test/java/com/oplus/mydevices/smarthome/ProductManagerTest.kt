/*
 * Checks ProductManager's white-list update with every collaborator written inline. The product
 * action returns one WhiteListBean and counts fetches, and the DeviceManager appends each list it
 * receives to stored and releases storedLatch. setUp installs the engine package in Robolectric's
 * package manager and starts Koin with a release DebugOptionsApi that reports enabled. tearDown
 * stops Koin and resets the engine version cache. The test waits on the latch, checks that the
 * bean arrived as a ProductInfo, then updates again and expects no second fetch.
 */
package com.oplus.mydevices.smarthome

import android.content.pm.PackageInfo
import app.core.CardModelConfig
import app.core.Device
import app.core.DebugOptionsApi
import app.core.DeviceManager
import app.core.ProductActionContract
import app.core.ProductModelStore
import com.heytap.mydevices.common.utils.SmartEngineCompat
import com.heytap.mydevices.core.receiver.TimeReceiver
import com.heytap.smarthome.iot.api.platform.bean.WhiteListBean
import com.oplus.mydevices.domain.entities.model.CardModel
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.domain.entities.model.ProductInfo
import com.oplus.mydevices.domain.entities.requestbean.ProductModelResponseBean
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The smart-home product white list: with the card engine usable, ProductManager fetches the
 * supported products once from the server and keeps them in the white-list store.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ProductManagerTest {

    private val app = RuntimeEnvironment.getApplication()
    private var fetches = 0
    private val stored = mutableListOf<List<ProductInfo>>()
    /**
     * Counted down by the first setDevices, so the test can wait for storing that may finish off
     * the test thread.
     */
    private val storedLatch = CountDownLatch(1)

    /**
     * Only getSupportProducts answers. init reports success, and the other requests never call
     * their callbacks.
     */
    private val action = object : ProductActionContract {
        override fun init() = true
        override fun requestModelList(
            category: Int, onStart: () -> Unit,
            onSuccess: (ProductModelResponseBean) -> Unit, onError: (Int, String) -> Unit
        ) {}
        override fun getSupportProducts(onSuccess: (List<*>) -> Unit, onError: (Int, String) -> Unit) {
            fetches++
            onSuccess(listOf(WhiteListBean().apply {
                // These three fields become ProductInfo("p-1", "m-1", 6).
                productId = "p-1"; productModel = "m-1"; supportUiCardUseSpecs = 6
            }))
        }
        override fun getUICard(
            devices: List<Device>, cardSpec: CardSpec, onStart: () -> Unit,
            onSuccess: (List<CardModel>) -> Unit, onError: (List<Device>, Int, String) -> Unit
        ) {}
    }

    private val whiteList = object : DeviceManager {
        override fun addListener(listener: DeviceManager.Listener) {}
        // Returns the latest stored list; isConnected turns true after the first store.
        override fun getDevices(): List<ProductInfo> = stored.lastOrNull() ?: emptyList()
        override fun getProductInfo(device: Device): ProductInfo? = null
        override fun isConnected() = stored.isNotEmpty()
        override fun isSupported(device: Device) = true
        override fun refresh() {}
        override fun removeListener(listener: DeviceManager.Listener) {}
        override fun setDevices(list: List<ProductInfo>) {
            stored.add(list)
            storedLatch.countDown()
        }
    }

    private val modelStore = object : ProductModelStore {
        // There is no cached model list, and saving keeps nothing.
        override fun getModelList(version: Int): ProductModelResponseBean? = null
        override fun saveModelList(version: Int, response: ProductModelResponseBean) {}
    }

    private val cardModels = object : CardModelConfig {
        override fun addListener(listener: CardModelConfig.CardModelListener) {}
        override fun removeListener(listener: CardModelConfig.CardModelListener) {}
        // No card model is ever reported as loaded.
        override fun isCardModelLoaded(device: Device, cardSpec: CardSpec) = false
        override fun recordCardModelLoaded(cardModels: List<CardModel>) {}
        override fun notifyLoaded(productId: String, cardSpec: CardSpec) {}
    }

    @Before
    fun engineInstalledAndEnabled() {
        // Installs the engine package under this name and version code, so SmartEngineCompat finds
        // it through the package manager.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.oplus.smartengine"
            longVersionCode = 12038L
        })
        startKoin {
            androidContext(app)
            modules(module {
                // A release build with debug off and the option enabled.
                single<DebugOptionsApi> {
                    object : DebugOptionsApi {
                        override val isDebug = false
                        override fun isRelease() = true
                        override fun isEnabled() = true
                    }
                }
            })
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        // The engine version is cached for the process; later tests read it afresh.
        SmartEngineCompat::class.java.getDeclaredField("cachedVersion").apply { isAccessible = true }.setLong(null, 0L)
    }

    @Test
    fun whiteListIsFetchedOnceAndStored() {
        // SmartEngineCompat is built fresh here, but the version it reads is cached per process,
        // which tearDown resets.
        val manager = ProductManager(action, modelStore, whiteList, cardModels, TimeReceiver(app), SmartEngineCompat())
        manager.updateWhiteList()
        // Waits up to 5 seconds for the first setDevices; a false result means nothing was stored
        // in time.
        assertTrue(storedLatch.await(5, TimeUnit.SECONDS))
        assertEquals(listOf(listOf(ProductInfo("p-1", "m-1", 6))), stored)

        // A second update, with the list already stored, does not fetch again.
        manager.updateWhiteList()
        assertEquals(1, fetches)
    }
}
