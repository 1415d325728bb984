package app.core

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import com.airbnb.lottie.parser.moshi.JsonReader
import java.io.IOException

// Interfaces that no file holds, written from their one implementer's overrides.

/** What ColorParser implements: a value read from the animation json at a scale. */
interface ValueParser2<V> {
    @Throws(IOException::class)
    fun parse(reader: JsonReader, scale: Float): V
}

/** What OverlayWrapper implements: a view group's overlay (ViewGroupUtils hands one out). */
interface LayoutSuppressor {
    fun add(drawable: Drawable)
    fun remove(drawable: Drawable)
    fun add(view: View)
    fun remove(view: View)
}

/** What EmptyActivityCallbacks implements. */
interface ActivityCallbacks {
    fun onActivityCreated(activity: Activity)
}

/** What EmptySetProvider implements. */
interface SetSource {
    fun getItems(): Set<*>
}

/** What DefaultLogFilter implements: whether a log line of each level is written. */
interface LogFilter {
    fun isVerbose(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean
    fun isDebug(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean
    fun isInfo(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean
    fun isWarn(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean
    fun isError(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean
}
