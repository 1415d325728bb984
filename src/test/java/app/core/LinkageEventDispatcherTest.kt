/*
 * Checks that LinkageEventDispatcher delivers a linkage event to a content provider that it finds
 * by intent action. The test registers LinkageProvider in Robolectric under a made-up authority
 * and gives it an intent filter for the NOTIFY_LINKAGE_EVENT action, so a package-manager lookup
 * by that action finds it. The provider records each call into the companion list. The test then
 * checks the method name and the extras of the single call.
 */
package app.core

import android.app.Application
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.IntentFilter
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LinkageEventDispatcherTest {

    /** A linkage app's provider: keeps what it is called with. */
    class LinkageProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Records the method and extras and returns null, so the caller gets no result Bundle
         * back.
         */
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
            calls.add(method to extras)
            return null
        }
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                           selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?,
                            selectionArgs: Array<out String>?) = 0
    }

    /** A device's linkage event reaches the trusted providers that answer the linkage action, as a device model. */
    @Test
    fun linkageEventGoesToTheLinkageProviders() {
        val context = RuntimeEnvironment.getApplication()
        val component = ComponentName(context.packageName, LinkageProvider::class.java.name)
        // The ProviderInfo ties the authority to this test class and this package, which is how
        // the package manager will report the provider.
        val info = ProviderInfo().apply {
            authority = "com.example.linkage"
            name = component.className
            packageName = component.packageName
        }
        // Creates the provider instance and attaches it to the authority, so resolver calls to
        // that authority reach this object.
        Robolectric.buildContentProvider(LinkageProvider::class.java).create(info)
        // Makes the provider known to the package manager and lets it answer the linkage action,
        // which is what a lookup by intent action needs.
        shadowOf(context.packageManager).apply {
            addOrUpdateProvider(info)
            addIntentFilterForProvider(component, IntentFilter("com.heytap.mydevices.NOTIFY_LINKAGE_EVENT"))
        }

        // Event type 3 for one online device; the expected extras carry the 3 unchanged as
        // event_type.
        LinkageEventDispatcher(context).notifyLinkageEvent(3, DeviceInfo("dev1", online = true, mac = "AA"))

        // single() also fails if the dispatcher called the provider more than once, or not at all.
        val (method, extras) = calls.single()
        assertEquals("notify_linkage_event", method)
        assertEquals(3, extras!!.getInt("event_type"))
        // The device arrives as a JSON string, so the check looks for the deviceId field in its
        // text.
        assertTrue(extras.getString("devices")!!.contains("\"deviceId\":\"dev1\""))
    }

    companion object {
        /**
         * Kept in the companion because Robolectric creates the provider instance, which leaves
         * the test no direct handle to it.
         */
        val calls = mutableListOf<Pair<String, Bundle?>>()
    }
}
