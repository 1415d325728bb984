/*
 * Hosts a rounded card that shows a preview image, an error view or content supplied by an engine,
 * plus an optional hidden empty view inflated at construction. Showing the error view or engine
 * content first removes the preview, and showing engine content also removes the error view. The
 * error view and engine content share one outline provider, so both are clipped to the same corner
 * radius. Subclasses choose layouts through the abstract resource getters, where -1 means none,
 * and stop forwards to dispatchDestroy for teardown.
 */
package app.core

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.heytap.mydevices.common.utils.DisplayUtils

abstract class FastAppCardView(
    context: Context,
    attributeSet: AttributeSet? = null,
    i: Int = -1
) : FrameLayout(context, attributeSet, i), Session {

    var engineContentView: View? = null
    var previewView: ImageView? = null
    var errorStateView: View? = null
    var cardOutlineProvider: RoundOutlineProvider = RoundOutlineProvider().apply {
        updateRadius(
            OutlineRadius(resources.getDimensionPixelSize(DimenRes2.cardCornerRadius), 1.0f)
        )
    }

    private val className: String = javaClass.simpleName
    var cardView: ViewGroup? = null
    var emptyView: View? = null

    abstract fun getContentResId(): Int
    abstract fun getEmptyResId(): Int
    abstract fun getLoadingRes(): Int

    override fun start() {}

    override fun stop() = dispatchDestroy()

    open fun dispatchDestroy() {}

    private fun removeErrorStateView() {
        Logger2.logger.debugWithTag(className, "removeErrorStateView")
        errorStateView?.let { view ->
            cardView?.removeView(view)
            errorStateView = null
        }
    }

    private fun detachFromParent(view: View) {
        (view.parent as? ViewGroup)?.let { parent ->
            Logger2.logger.debugWithTag(className, "new view has parent, engineViewParent is $parent")
            parent.removeView(view)
        }
    }

    private fun removePreviewView() {
        Logger2.logger.debugWithTag(className, "removePreviewView")
        previewView?.let { imageView ->
            cardView?.removeView(imageView)
            imageView.setImageDrawable(null)
            imageView.background = null
            previewView = null
        }
    }

    /**
     * Detaching first is needed because Android refuses to add a view that still has a parent.
     * Children are collected before removal so indices do not shift mid-loop; with children
     * [empty, preview, old engine] and a new view, the preview and old engine are removed and the
     * empty view stays.
     */
    fun addEngineView(view: View) {
        detachFromParent(view)
        val viewsToRemove = ArrayList<View>()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child != emptyView && child != view) {
                viewsToRemove.add(child)
            }
        }
        for (child in viewsToRemove) {
            removeView(child)
        }
        // If the view was already a child, it survived the sweep above and is not added twice.
        if (view.parent != this) {
            addView(view)
        }
        Logger2.logger.debugWithTag(
            className,
            "addEngineView view:$view, added directly to LifecycleFastAppCardView"
        )
    }

    fun removeEngineContentView() {
        engineContentView?.let {
            removeView(it)
            engineContentView = null
        }
    }

    fun showErrorStateView() {
        Logger2.logger.debugWithTag(className, "showErrorStateView")
        removePreviewView()
        if (errorStateView == null) {
            val loadingView = LayoutInflater.from(context)
                .inflate(LayoutIds5.errorStateLayout, null as ViewGroup?, /* attachToRoot= */ false)
            if (loadingView != null) {
                val titleView = loadingView.findViewById<TextView>(ViewIds.errorStateText)
                if (titleView != null) {
                    titleView.textSize = DisplayUtils.adjustTextSize(loadingView.context, 13.0f)
                }
                loadingView.clipToOutline = true
                loadingView.outlineProvider = cardOutlineProvider
            }
            errorStateView = loadingView
        }
        // The cached view may still sit in a parent from an earlier call, so it is detached before
        // cardView is emptied and it is re-added; when cardView is this card, removeAllViews also
        // drops the empty view and any engine content.
        errorStateView?.let { detachFromParent(it) }
        cardView?.removeAllViews()
        cardView?.addView(errorStateView)
    }

    fun showEngineContentView(engineView: View) {
        removePreviewView()
        removeErrorStateView()
        addEngineView(engineView)
        engineView.clipToOutline = true
        engineView.outlineProvider = cardOutlineProvider
        // Recorded so that removeEngineContentView can later remove exactly this view.
        engineContentView = engineView
    }

    /**
     * Runs after the property initializers above, so the cardView and emptyView values assigned
     * here are not reset to null by their declarations.
     */
    init {
        val contentResId = getContentResId()
        val emptyResId = getEmptyResId()
        if (contentResId != -1) {
            cardView = this
            clipChildren = false
            clipToPadding = false
        }
        if (emptyResId != -1) {
            val view = LayoutInflater.from(context).inflate(emptyResId, this, false)
            view.visibility = View.GONE
            addView(view)
            emptyView = view
        }
    }
}
