/*
 * Reads the category elements of an XML resource into a list of SupportDeviceCategory entries, in
 * document order. parse walks the pull parser one event at a time and reads the attributes of each
 * category start tag. It picks the tablet introduction only on a tablet that has one set, and
 * leaves out code 11 in cast mode 2. The finally block closes the parser even when reading throws.
 */
package app.core

import android.content.Context

import com.heytap.mydevices.common.utils.DevicePropUtils
import com.oplus.mydevices.domain.entities.config.SupportDeviceCategory
import com.oplus.mydevices.domain.entities.model.SupportCategoryCode
import org.xmlpull.v1.XmlPullParser

class CateGoryXmlParser(
    private val context: Context,
    private val xmlResId: Int
) {

    fun parse(): List<SupportDeviceCategory> {
        // The resource parser starts before the first event, so the loop sees START_DOCUMENT first
        // and skips it.
        val parser = context.resources.getXml(xmlResId)
        try {
            var eventType = parser.eventType
            val list = ArrayList<SupportDeviceCategory>()

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && parser.name == "category") {
                    val code = XmlAttrs.getInt(parser, "code")
                    val name = XmlAttrs.getResourceId(parser, "name")
                    val icon = XmlAttrs.getResourceId(parser, "icon")

                    val briefIntro =  XmlAttrs.getResourceId(parser, "briefIntroduction")
                    val briefIntroTable = XmlAttrs.getResourceId(parser, "briefIntroductionForTable")
                    val isSupportPhone = XmlAttrs.getBoolean(parser, "supportPhone")
                    val isSupportTable = XmlAttrs.getBoolean(parser, "supportTable")

                    // On a tablet whose briefIntroductionForTable is -1, and on any other device,
                    // the general briefIntro is used.
                    val targetIntro = if (DevicePropUtils.isTabletDevice() && briefIntroTable != -1) {
                        briefIntroTable
                    } else {
                        briefIntro
                    }

                    val category = SupportDeviceCategory(
                        SupportCategoryCode.from(code),
                        name,
                        icon,
                        targetIntro,
                        isSupportPhone,
                        isSupportTable
                    )

                    // 模式为 2 时忽略类别 11
                    if (code != 11 || DevicePropUtils.getCastMode() != 2) {
                        // Any code other than 11 is added in every cast mode.
                        list.add(category)
                    }
                }

                // next() moves past text, end tags and non-category tags, and the loop stops at
                // END_DOCUMENT.
                eventType = parser.next()
            }

            Logger2.logger.debugWithTag("CateGoryXmlParser", "parse: $list")
            return list
        } finally {
            parser.close()
        }
    }
}
