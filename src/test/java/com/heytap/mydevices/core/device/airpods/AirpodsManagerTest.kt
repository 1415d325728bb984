package com.heytap.mydevices.core.device.airpods

import android.app.Application
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import app.core.CachePathProvider
import app.core.DeviceIconConverterApi
import app.core.DeviceRegistry
import com.heytap.mydevices.core.bluetooth.AirpodsUtilsHolder
import com.heytap.mydevices.core.seedling.SeedlingCardHelper
import com.oplus.mydevices.domain.entities.ipc.InterProcessorPool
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AirpodsManagerTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    private inline fun <reified T> fake(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    @Before
    fun setUp() {
        startKoin { modules(module { single<Context> { context } }) }
    }

    @After
    fun tearDown() {
        InterProcessorPool.remove(AirpodsManager.METHOD_AIRPODS)
        stopKoin()
    }

    @Test
    fun airpodsChannelKeepsSwitchesAndLimitsThePairPopUp() {
        val helper = SeedlingCardHelper(fake<DeviceIconConverterApi>(), DeviceRegistry(null), fake<CachePathProvider>())
        InterProcessorPool.register(AirpodsManager.getInstance(helper))
        val channel = InterProcessorPool.get("method_airpods")!!

        // The wear-detection switch reads back what was set; a non-number sets it on.
        channel.process("set_wear_state_switch", "0", null, 0)
        assertEquals("0", channel.process("get_wear_state_switch", "", null, 0))
        channel.process("set_wear_state_switch", "on", null, 0)
        assertEquals("1", channel.process("get_wear_state_switch", "", null, 0))

        // Spatial audio is stored per address from "address,status" only.
        channel.process("set_spatial_audio", "00:11:22:33:44:55,1", null, 0)
        channel.process("set_spatial_audio", "00:11:22:33:44:55,0,extra", null, 0)
        assertEquals("1", channel.process("get_spatial_audio", "00:11:22:33:44:55", null, 0))

        // The pop-up closes twice for one pair of AirPods: no third pop-up for a day.
        val address = "00:11:22:33:44:66"
        channel.process("PARAMS_POP_CNT_AND_TIME", address, null, 0)
        assertTrue(AirpodsUtilsHolder.isShowDiscoveryFromLimit(address))
        channel.process("PARAMS_POP_CNT_AND_TIME", address, null, 0)
        assertFalse(AirpodsUtilsHolder.isShowDiscoveryFromLimit(address))
    }

    /** A connected pair's capsule carries its picture: a content URI of an image, one picture a kind (Pro, other, Max). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun capsuleCarriesAPictureOfTheAirpodsKind() {
        // A test's app starts its file provider as the system does, which drops the roots an earlier test's app left.
        context.contentResolver.acquireContentProviderClient("com.oplus.mydevices.fileprovider")!!.close()
        val manager = AirpodsManager.getInstance(SeedlingCardHelper(fake<DeviceIconConverterApi>(), DeviceRegistry(null), fake<CachePathProvider>()))
        // The manager is one a process, so an app started by an earlier test may hold it, with that app's card helper.
        val helper = AirpodsManager::class.java.getDeclaredField("seedlingCardHelper").apply { isAccessible = true }.get(manager) as SeedlingCardHelper
        val pictures = listOf("AirPods Pro 2", "AirPods 2", "AirPods Max").map { model ->
            manager.capsuleHelper.showCapsule("00:11:22:33:44:55", model, "Tom's", intArrayOf(80, 80, 80, 0, 0, 0), false, true)
            val deadline = System.currentTimeMillis() + 5000
            while (helper.capsuleInfo?.deviceModel != model && System.currentTimeMillis() < deadline) Thread.sleep(10)
            val bytes = context.contentResolver.openInputStream(Uri.parse(helper.capsuleInfo!!.iconUri))!!.use { it.readBytes() }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size).getPixel(24, 24)
        }
        assertEquals(3, pictures.toSet().size)
    }
}
