/*
 * Caches one card view per device so the same view object can be handed out again instead of
 * rebuilt. getOrCreateView builds a key from the device id, returns and optionally rebinds the
 * view it finds under that key, and otherwise creates, binds and stores a new card view.
 * removeView, removeViewByDeviceId and clearAll take views out of the map and release them. Card
 * views are released through their own cleanup, and any other view through a recursive walk that
 * recycles image bitmaps.
 */
package app.core

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.oplus.mydevices.domain.entities.cards.QuickCardDeviceData
import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.quickapp.action.QuickAppCardAction
import java.util.concurrent.ConcurrentHashMap

class FastAppCardViewCacheManager(
    private val quickAppCardAction: QuickAppCardAction,
) {
    companion object {
    }

    /**
     * Keys come from buildCacheKey, so a device id maps to exactly one entry, and removeView
     * expects that full key.
     */
    private var viewCache = ConcurrentHashMap<String, View>()

    // Recycles bitmaps held by image views anywhere in the tree.
    private fun releaseViewTree(view: View) {
        when (view) {
            is ImageView -> {
                // Only bitmap drawables are recycled; any other drawable is just detached below.
                val drawable = view.drawable
                if (drawable is BitmapDrawable) {
                    val bitmap = drawable.bitmap
                    if (bitmap != null && !bitmap.isRecycled) {
                        // A bitmap that fails to recycle is ignored so the walk can go on to the
                        // next view.
                        try {
                            bitmap.recycle()
                        } catch (_: IllegalStateException) {
                        }
                    }
                }
                // Drops the references even when nothing was recycled, so the view no longer draws
                // a recycled bitmap.
                view.setImageDrawable(null)
                view.background = null
            }

            is ViewGroup -> {
                // Views that are neither image views nor groups are left as they are.
                for (i in 0 until view.childCount) {
                    releaseViewTree(view.getChildAt(i))
                }
            }
        }
    }

    private fun releaseCachedView(view: View) {
        when (view) {
            is FastAppDeviceCardView -> view.cleanup()
            else -> releaseViewTree(view)
        }
    }

    internal fun clearAll() {
        // Every view is released before the map is emptied, so nothing stays reachable while still
        // holding bitmaps.
        viewCache.values.forEach { view ->
            releaseCachedView(view)
        }
        viewCache.clear()
        Logger2.logger.info("FastAppCardViewCacheManager", "All views cleared from cache")
    }

    private fun createCardView(context: Context, data: QuickCardDeviceData?): FastAppDeviceCardView {
        return FastAppDeviceCardView(context, quickAppCardAction).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            // With null data the view is created unbound; a later call with data binds it.
            if (data != null) {
                this.bindDevice(data)
            }
        }
    }

    private fun buildCacheKey(deviceId: String): String {
        // For device "abc" the key is the prefix, then "&abc&", then the device-center host.
        return "${WidgetConstants.instance.cardKeyPrefix()}&$deviceId&${CardHost.DEVICE_CENTER.host}"
    }

    internal fun getOrCreateView(
        deviceId: String,
        context: Context,
        data: QuickCardDeviceData?,
    ): View {
        val cacheKey = buildCacheKey(deviceId)
        val cachedView = viewCache[cacheKey]
        if (cachedView != null) {
            // On a hit the context argument is not used, and a null data leaves the existing
            // binding unchanged.
            if (data != null && cachedView is FastAppDeviceCardView) {
                cachedView.bindDevice(data)
                Logger2.logger.info(
                    "FastAppCardViewCacheManager",
                    "Binding data for $cacheKey"
                )
            }
            return cachedView
        }
        Logger2.logger.info(
            "FastAppCardViewCacheManager",
            "Cache miss for $cacheKey, creating device card view"
        )
        val cardView = createCardView(context, data)
        viewCache[cacheKey] = cardView
        return cardView
    }

    internal fun removeView(viewName: String) {
        // Takes a full cache key; a key that is not in the map only logs.
        viewCache.remove(viewName)?.let { view ->
            releaseCachedView(view)
            Logger2.logger.info("FastAppCardViewCacheManager", "View removed: $viewName")
        } ?: Logger2.logger.info(
            "FastAppCardViewCacheManager",
            "View not found in cache: $viewName"
        )
    }

    internal fun removeViewByDeviceId(deviceId: String) {
        removeView(buildCacheKey(deviceId))
    }
}
