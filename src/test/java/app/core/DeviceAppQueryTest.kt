/*
 * Tests DeviceAppQuery, which reads device JSON from a device app's content provider.
 * DevicesProvider answers any query with a cursor of two rows in a device_data column.
 * ProviderWithEmptyRow adds a null row to check that rows without data are dropped. Failures
 * surface as QueryException with code 1, both when no context is given and when the authority has
 * no provider. A blank or null URI returns an empty list without any query.
 */
package app.core

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import com.oplus.mydevices.domain.entities.exception.QueryException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceAppQueryTest {

    /** A device app's provider: one JSON device per row in device_data. */
    open class DevicesProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                           selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
            MatrixCursor(arrayOf("device_data")).apply {
                addRow(arrayOf("{\"deviceId\":\"a\"}"))
                addRow(arrayOf("{\"deviceId\":\"b\"}"))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?,
                            selectionArgs: Array<out String>?) = 0
    }

    /** The same provider with a row that holds no device data. */
    class ProviderWithEmptyRow : DevicesProvider() {
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                           selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
            (super.query(uri, projection, selection, selectionArgs, sortOrder) as MatrixCursor).apply { addRow(arrayOf<Any?>(null)) }
    }

    @Test
    fun readsEveryDeviceRowOfTheDeviceAppProvider() {
        // Registers the provider under the authority of the URI queried below.
        Robolectric.setupContentProvider(DevicesProvider::class.java, "com.example.devices")
        val query = DeviceAppQuery(RuntimeEnvironment.getApplication())

        val devices = query.queryAllDevices("content://com.example.devices/devices")

        assertEquals(listOf("{\"deviceId\":\"a\"}", "{\"deviceId\":\"b\"}"), devices)
    }

    @Test
    fun blankUriGivesNothingAndAMissingResolverOrProviderFailsTheQuery() {
        val query = DeviceAppQuery(RuntimeEnvironment.getApplication())
        // A blank or null URI returns an empty list rather than throwing.
        assertTrue(query.queryAllDevices(" ").isEmpty())
        assertTrue(query.queryAllDevices(null).isEmpty())

        // Both lambdas are expected to throw QueryException with code 1; returning normally fails
        // the test.
        for (failing in listOf(
            { DeviceAppQuery(null).queryAllDevices("content://com.example.devices/devices") },
            { query.queryAllDevices("content://com.example.absent/devices") })) {
            try {
                failing()
                fail("expected QueryException")
            } catch (e: QueryException) {
                assertEquals(1, e.code)
            }
        }
    }

    @Test
    fun aRowWithoutDeviceDataIsSkipped() {
        Robolectric.setupContentProvider(ProviderWithEmptyRow::class.java, "com.example.devices")
        val devices = DeviceAppQuery(RuntimeEnvironment.getApplication()).queryAllDevices("content://com.example.devices/devices")
        assertEquals(listOf("{\"deviceId\":\"a\"}", "{\"deviceId\":\"b\"}"), devices)
    }
}
