package app.core

import android.widget.TextView

/** Tells whether a single-line text needs a marquee to be read in full. */
object MarqueeUtils {

    /** True when the view's text is wider than the room the view gives it. */
    @JvmStatic
    fun needsMarquee(textView: TextView): Boolean {
        val text = textView.text ?: return false
        if (text.isEmpty()) return false
        val room = textView.width - textView.compoundPaddingLeft - textView.compoundPaddingRight
        return room > 0 && textView.paint.measureText(text, 0, text.length) > room
    }
}
