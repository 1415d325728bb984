/*
 * Calls CoreSpProvider.call() directly to check string storage under the my_device argument. It
 * covers a plain put and get, a migrated get that refuses until a migrated put, and a call without
 * a key. Each call answers with a JSON ipcResponse, and response() reads its code and data fields.
 */
package com.heytap.mydevices.core.ipc.sp

import android.app.Application
import android.os.Bundle
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CoreSpProviderTest {

    private fun response(bundle: Bundle?): JSONObject = JSONObject(bundle!!.getString("ipcResponse")!!)

    /**
     * The key is always order, with default none. spValue is set only when a value is given, which
     * turns the bundle into a write rather than a read.
     */
    private fun keyBundle(value: String? = null) = Bundle().apply {
        putString("spKey", "order")
        putString("spDefaultValue", "none")
        value?.let { putString("spValue", it) }
    }

    /**
     * A migrated read answers 10000 until the value was written as migrated; then it gives the
     * stored value, as the plain read does. A call without a key fails with 1.
     */
    @Test
    fun migratedStringIsReadOnlyOnceWrittenAsMigrated() {
        // Created without an authority; the provider is reached only through call(), not through a
        // content resolver.
        val provider = Robolectric.buildContentProvider(CoreSpProvider::class.java).create().get()

        provider.call(PARAM_METHOD_PUT_STRING, "my_device", keyBundle("a,b"))
        assertEquals("a,b", response(provider.call(PARAM_METHOD_GET_STRING, "my_device", keyBundle())).getString("data"))
        // The plain put does not count as migrated, so the migrated get still answers 10000 even
        // though a,b is stored.
        assertEquals(10000, response(provider.call(PARAM_METHOD_GET_MIGRATE_STRING, "my_device", keyBundle())).getInt("code"))

        provider.call(PARAM_METHOD_PUT_MIGRATE_STRING, "my_device", keyBundle("c"))
        val migrated = response(provider.call(PARAM_METHOD_GET_MIGRATE_STRING, "my_device", keyBundle()))
        assertEquals(0, migrated.getInt("code"))
        // The migrated put overwrote the value, so the migrated get returns c, not a,b.
        assertEquals("c", migrated.getString("data"))

        // An empty bundle has no spKey, so the call fails with code 1.
        assertEquals(1, response(provider.call(PARAM_METHOD_GET_STRING, "my_device", Bundle())).getInt("code"))
    }
}
