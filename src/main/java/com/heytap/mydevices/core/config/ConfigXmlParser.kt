/*
 * Reads a card configuration XML resource from another installed package and returns it as a
 * CardConfig. parseConfig loads that package's Resources and walks the top-level elements. It
 * reads version, previewImage and supportStyle from a "configuration" element and steps over any
 * other element with skipTag. Any exception makes it return null, while a document with no
 * "configuration" element yields the defaults 0, -1 and 1.
 */
package com.heytap.mydevices.core.config

import android.content.res.Resources
import app.core.Logger2
import com.heytap.mydevices.common.BaseApplication
import com.oplus.mydevices.domain.entities.config.CardConfig
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

class ConfigXmlParser(
    private val packageName: String,
    private val xmlResId: Int
) {
    private val mContext by lazy {
        BaseApplication.context
    }

    val mPackageManager by lazy {
        mContext.packageManager
    }

    fun parseConfig(): CardConfig? {
        Logger2.forest.debugWithTag(TAG, "start parse xml config")

        if (mPackageManager == null) {
            Logger2.forest.infoWithTag(TAG, "package manager is null.")
            return null
        }
        try {
            val resources: Resources? = mPackageManager?.getResourcesForApplication(packageName)

            if (resources == null) {
                Logger2.forest.infoWithTag(TAG, "get resources failed.")
                return null
            }

            val xml = resources.getXml(xmlResId)
            try {
                var version: Long = 0
                var image = -1
                var supportStyle = 1

                // The loop stops at the first END_TAG at this level. With a "configuration" root,
                // its children are skipped whole, so the root's own END_TAG ends the loop. With
                // any other root, skipTag consumes the whole root and END_DOCUMENT follows.
                while (xml.next().let { it != XmlPullParser.END_TAG && it != XmlPullParser.END_DOCUMENT }) {
                    if (xml.eventType != XmlPullParser.START_TAG) {
                        continue
                    }
                    val tag = xml.name
                    if ("configuration" == tag) {
                        // A missing or non-numeric version or supportStyle throws, and the outer
                        // handler then returns null for the whole parse.
                        version =
                            xml.getAttributeValue(null, "version").toLong()
                        image = xml.getAttributeResourceValue(null, "previewImage", -1)
                        supportStyle = xml.getAttributeValue(null, "supportStyle").toInt()
                        Logger2.forest.debugWithTag(TAG, "version : ${version}, image: $image, style: $supportStyle")
                    } else {
                        skipTag(xml)
                    }
                }

                return CardConfig(packageName, version, image, supportStyle)
            } finally {
                // The parser is closed here before the outer catch runs, on success and on error
                // alike.
                xml.close()
            }
        } catch (e: Throwable) {
            Logger2.forest.errorWithTag(TAG, "parse xml config error!")
            return null
        }
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun skipTag(parser: XmlPullParser) {
        if (parser.eventType != XmlPullParser.START_TAG) {
            throw IllegalStateException("not start tag")
        }
        Logger2.forest.debugWithTag(TAG, "skip.")
        // depth counts open elements from the current START_TAG. For <a><b/></a> it goes 1, 2, 1,
        // 0 and leaves the parser on </a>.
        var depth = 1
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.START_TAG -> depth++
            }
        }
    }

    companion object {
        private const val TAG = "ConfigXmlParser"
    }
}
