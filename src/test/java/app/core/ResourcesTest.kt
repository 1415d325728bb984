/*
 * Checks that the app's resources resolve under Robolectric. It tests each id's type and its round
 * trip through the entry name, a few string and drawable values, and the attributes parsed from an
 * XML resource. It also checks the views the device item layouts hold and that an
 * AppCompatActivity can start and show a layout under an action bar.
 */
package app.core

import android.app.Application
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.xmlpull.v1.XmlPullParser

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val res = context.resources

    @Test
    fun numericIdsReadBackWithTheirTypeAndValue() {
        // Each id is paired with the resource type it must report.
        val ids = mapOf(
            com.heytap.smarthome.api_iot.R.string.app_name to "string",
            ResIdGroupThree.firstStringResId to "string",
            ResourceIdsC.secondaryResourceId to "style",
            StringResources.titleText to "xml",
            DrawableIds.iconFirst to "drawable",
            LayoutRes.layout19 to "layout",
            DimenRes.dimen01 to "dimen",
            ColorResources.accentColor to "color",
            AttrRes.attrFirst to "attr",
            ResIdGroupOne.firstResId to "bool",
            LayoutIds4.layoutMain to "integer",
            PreviewViewIds.viewA to "id",
        )
        for ((id, type) in ids) {
            assertEquals(type, res.getResourceTypeName(id))
            // Looking the entry name back up under that type and the app's package must give the
            // same id again.
            assertEquals(id, res.getIdentifier(res.getResourceEntryName(id), type, context.packageName))
        }
        // The string's numeric id is pinned to an exact value, so any change in resource numbering
        // fails here.
        assertEquals(0x7f110038, com.heytap.smarthome.api_iot.R.string.app_name)
        // A string id taken from another package's R class must resolve to the expected text.
        assertEquals("My Devices", res.getString(com.heytap.nearx.cloudconfig.R.string.app_name))
        assertTrue(res.getDrawable(DrawableIds.iconFirst, null) != null)

        // CateGoryXmlParser reads <category> tags whose name is a string resource
        val parser = res.getXml(StringResources.titleText)
        // getXml parses the compiled XML resource, and the loop skips events up to the first
        // category start tag.
        while (!(parser.eventType == XmlPullParser.START_TAG && parser.name == "category")) parser.next()
        assertEquals(1, parser.getAttributeIntValue(null, "code", -1))
        // name holds a string resource reference, read first as a resource id and then as its
        // text.
        assertEquals("Category headset", res.getString(parser.getAttributeResourceValue(null, "name", 0)))
    }

    @Test
    fun itemDeviceLayoutHoldsTheViewsDeviceItemListViewLooksUp() {
        // Inflating without a parent returns the layout's root view.
        val item = View.inflate(context, LayoutIds.item_device, null)
        assertTrue(item.findViewById<View>(ViewIds.tv_title) is TextView)
        assertTrue(item.findViewById<View>(ViewIds.iv_icon) is ImageView)
        val mac = View.inflate(context, LayoutIds.item_mac_device, null)
        for (id in listOf(ViewIds.iv_icon_1, ViewIds.iv_icon_2, ViewIds.iv_icon_3)) {
            assertTrue(mac.findViewById<View>(id) is ImageView)
        }
    }

    @Test
    fun appCompatActivityRunsUnderTheManifestThemeWithAnActionBar() {
        // setup drives the activity through create, start and resume. AppCompatActivity throws on
        // create unless its theme is an AppCompat theme.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setContentView(LayoutIds.item_device)
        // A non-null support action bar shows that the theme provides one.
        assertTrue(activity.supportActionBar != null)
        assertTrue(activity.findViewById<View>(ViewIds.tv_title) is TextView)
    }
}
