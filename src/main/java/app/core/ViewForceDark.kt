package app.core

import android.view.View

/**
 * Keeps the system's forced dark mode off this view, so the page's own colors stay as drawn.
 */
fun View.removeForce() {
    isForceDarkAllowed = false
}
