package com.heytap.mydevices.core.persist

import android.app.Application
import android.content.ContentValues
import app.core.JsonUtils
import app.core.MyDeviceDatabaseHelper
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DevicesProviderTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * The core's devices provider keeps the devices table: a row written through it (here one
     * stored without encryption, which it hands out as stored) is read back whole by its id and in
     * the full list through DevicesDao; an unknown id finds nothing, and a path other than
     * "devices" reaches no table.
     */
    @Test
    fun storedDeviceIsQueriedBackThroughTheProvider() {
        val context = RuntimeEnvironment.getApplication()
        startKoin {
            androidContext(context)
            modules(module { single { MyDeviceDatabaseHelper(context) } })
        }
        Robolectric.buildContentProvider(DevicesProvider::class.java).create(DevicesProvider.AUTHORITY)
        val dao = DevicesDao(context)
        val row = ContentValues().apply {
            put("device_id", "watch-1")
            put("device_data", JsonUtils.toJson2(DeviceInfo("watch-1", name = "Watch")))
        }

        assertNotNull(context.contentResolver.insert(DevicesDao.devicesUri, row))

        val stored = dao.queryDevice("watch-1") as DeviceInfo
        assertEquals("Watch", stored.name)
        assertEquals(listOf("watch-1"), dao.getAllDevices().map { it.id })
        assertNull(dao.queryDevice("unknown"))
        assertNull(context.contentResolver.query(DevicesDao.connectStateChangeUri, null, null, null, null))
    }
}
