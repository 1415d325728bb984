package app.core

import android.util.TypedValue
import android.widget.TextView

/**
 * The press feedback of a tappable intro text (the link rows and the clickable button of
 * CategoryIntroViewsKt): the theme's ripple as background, borderless or bounded by the view.
 */
fun TextView.setClickEffect(borderless: Boolean) {
    val attr = if (borderless) android.R.attr.selectableItemBackgroundBorderless else android.R.attr.selectableItemBackground
    val value = TypedValue()
    if (context.theme.resolveAttribute(attr, value, true) && value.resourceId != 0) {
        setBackgroundResource(value.resourceId)
    }
}

fun TextView.applyClickEffect() {
    setClickEffect(false)
}
