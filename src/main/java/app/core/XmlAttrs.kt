package app.core

import android.content.res.XmlResourceParser

/**
 * Reads the attributes of the current start tag of a resource XML by name (no namespace). An
 * attribute that is absent gives the default: 0 for a number, -1 for a resource id, false for a flag.
 */
object XmlAttrs {
    fun getInt(parser: XmlResourceParser, name: String): Int =
        parser.getAttributeIntValue(null, name, 0)

    fun getResourceId(parser: XmlResourceParser, name: String): Int =
        parser.getAttributeResourceValue(null, name, -1)

    fun getBoolean(parser: XmlResourceParser, name: String): Boolean =
        parser.getAttributeBooleanValue(null, name, false)
}
