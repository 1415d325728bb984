package app.core

import android.util.AttributeSet

/** Reads a start tag's attributes by name (no namespace) for CateGoryXmlParser. */
object XmlAttrs {
    fun getInt(parser: AttributeSet, name: String): Int = parser.getAttributeIntValue(null, name, -1)

    fun getResourceId(parser: AttributeSet, name: String): Int = parser.getAttributeResourceValue(null, name, -1)

    fun getBoolean(parser: AttributeSet, name: String): Boolean = parser.getAttributeBooleanValue(null, name, false)
}
