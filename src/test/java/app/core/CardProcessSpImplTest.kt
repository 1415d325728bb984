/*
 * Checks that CardProcessSpImpl reads preference values from the core process through a content
 * provider call and falls back to the caller's default. CoreSide stands in for the core provider:
 * it logs each call and answers with a bundle chosen by the key in the extras. Its replies and
 * call log live in a companion object, so the test can set and read them without holding the
 * provider instance that Robolectric creates.
 */
package app.core

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CardProcessSpImplTest {
    /** Answers each call with the reply set for its key, the way the core process wraps its results. */
    class CoreSide : ContentProvider() {
        /**
         * The key comes from the spKey extra, and a key with no reply set gives a null bundle.
         */
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
            calls += "$method/$arg/${extras?.getString("spKey")}"
            return replies[extras?.getString("spKey")]
        }

        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

        companion object {
            val replies = HashMap<String?, Bundle?>()
            val calls = ArrayList<String>()
        }
    }

    /**
     * Built on the Robolectric application; the first test registers no provider, so every read
     * there must return its default.
     */
    private val store = CardProcessSpImpl(RuntimeEnvironment.getApplication())

    @Test
    fun withoutTheCoreProcessReadsGiveTheDefaults() {
        assertEquals(true, store.getBoolean("cards", "k", true))
        assertEquals(7L, store.getLong("cards", "k", 7L))
        assertEquals("d", store.getString("cards", "k", "d"))
    }

    @Test
    fun onlyASuccessWithDataReplacesTheDefault() {
        // Registers CoreSide under the authority the store calls, so the reads in this test reach
        // it.
        Robolectric.setupContentProvider(CoreSide::class.java, "com.oplus.mydevices.core.CoreSpProvider")
        // Replies built with code 0 count as success; the test expects only these, and only when
        // they carry data, to replace the default.
        CoreSide.replies["on"] = ResultFactory.create(0, data = true)
        CoreSide.replies["count"] = ResultFactory.create(0, data = 42L)
        CoreSide.replies["empty"] = ResultFactory.create(0, data = null)
        CoreSide.replies["failed"] = ResultFactory.create(3, data = false)
        // A response string that is not valid JSON is expected to leave the default in place.
        CoreSide.replies["garbled"] = Bundle().apply { putString("ipcResponse", "{not json") }

        assertEquals(true, store.getBoolean("cards", "on", false))
        assertEquals(42L, store.getLong("cards", "count", 0L))
        // Code 0 with null data keeps the default, and so does a nonzero code, even though that
        // failed reply carries false.
        assertEquals(true, store.getBoolean("cards", "empty", true))
        assertEquals(true, store.getBoolean("cards", "failed", true))
        assertEquals(true, store.getBoolean("cards", "garbled", true))
        // The store name travels as the argument and the key in the extras.
        assertEquals("getBoolean/cards/on", CoreSide.calls.first())
    }
}
