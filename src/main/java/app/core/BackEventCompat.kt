/*
 * Holds the four values of a back-gesture event, and the API 34 constructor copies them from the
 * platform BackEvent so other code can pass them around without that platform type.
 */
package app.core

import android.window.BackEvent
import androidx.annotation.RequiresApi

class BackEventCompat(
    val touchX: Float,
    val touchY: Float,
    val progress: Float,
    val swipeEdge: Int
) {

    @RequiresApi(api = 34)
    constructor(backEvent: BackEvent) : this(
        backEvent.touchX,
        backEvent.touchY,
        backEvent.progress,
        backEvent.swipeEdge
    )

    override fun toString(): String =
        "BackEventCompat{touchX=$touchX, touchY=$touchY, progress=$progress, swipeEdge=$swipeEdge}"

}
