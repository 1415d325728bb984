/*
 * A FrameLayout base for cards that inflates a content layout and a hidden empty layout at
 * construction, then swaps what sits inside the content container (cardView) between a preview
 * image and an error-state view. showPreviewView leads to loadPreviewImage, which asks
 * getPreviewIcon to turn loadingRes into either an inflated View, which is drawn into a bitmap, or
 * a vector drawable, and puts the result in a fresh ImageView. showErrorStateView first removes
 * the preview, then shows a cached error layout chosen by cardSpec and reports the error.
 * engineContentView, errorStateView and previewImage together decide whether a preview may be
 * loaded. The abstract resource IDs are read during the superclass init, before subclass
 * constructors run, so overrides must not rely on subclass fields.
 */
package app.core

import com.heytap.mydevices.common.utils.DisplayUtils
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.VisibleForTesting
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.heytap.mydevices.statistics.case_.DeviceMainPageEvent
import com.oplus.mydevices.domain.entities.model.CardSpec

abstract class BaseCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : FrameLayout(context, attrs, defStyleAttr), Session {
    /**
     * card layout for embedded engine.
     */
    @get:LayoutRes
    abstract val contentResId: Int

    /**
     * card layout for empty.
     */
    @get:LayoutRes
    abstract val emptyResId: Int

    /**
     * Embedded engine successfully renders the layout.
     */
    var engineContentView: View? = null

    /**
     * loading icon hint for card.
     */
    @get:LayoutRes
    abstract val loadingRes: Int

    /**
     * View displayed for the error state.
     */
    private var errorStateView: View? = null

    /**
     * Spec of this card; decides the preview and error layouts.
     */
    open val cardSpec: CardSpec
        get() = CardSpec.OTHER

    private var previewImage: ImageView? = null
    /**
     * The bitmap rendered from a layout preview, kept so recyclePreviewBitmap can free it; it
     * stays null for vector previews.
     */
    private var previewBitmap: Bitmap? = null
    /**
     * Rounded outline used to clip the non-compact preview image and most error views.
     */
    var clipOutlineProvider = CardOutlineProvider(resources.getDimension(CardDimens.smallOrAddRadius))
    private val logTag: String = javaClass.simpleName
    /**
     * Supplies the theme used to resolve attributes when a vector preview drawable is created.
     */
    private val themedContext = ContextThemeWrapper(context, CardStyles.coordinatedText)
    /**
     * The root of the content layout when it is a ViewGroup; preview and error views replace its
     * children. If the root is not a ViewGroup this stays null and those calls do nothing to the
     * layout.
     */
    var cardView: ViewGroup? = null
    var emptyView: View? = null

    init {
        val contentLayoutId = contentResId
        val emptyLayoutId = emptyResId

        // A value of -1 skips inflation; the view is inflated with attachToRoot false and then
        // added explicitly.
        if (contentLayoutId != -1) {
            val rootView = LayoutInflater.from(context).inflate(
                contentLayoutId,
                this,
                false
            )
            addView(rootView)
            cardView = rootView as? ViewGroup
            // Turning off clipping here lets children of this card draw past its bounds or
            // padding.
            clipChildren = false
            clipToPadding = false
        }

        if (emptyLayoutId != -1) {
            val rootView = LayoutInflater.from(context).inflate(
                emptyLayoutId,
                this,
                false
            )
            // The empty layout starts hidden; nothing in this class makes it visible.
            rootView.visibility = View.GONE
            addView(rootView)
            emptyView = rootView
        }
    }

    /**
     *Judge whether the engine content is visible or not
     *
     *@return
     */
    fun isEngineContentVisible(): Boolean {
        // Null counts as not visible; the result is one of the three gates in loadPreviewImage.
        return (engineContentView != null) && (this.engineContentView!!.visibility == View.VISIBLE)
    }

    /**
     *Determine whether only error shapes are displayed item.
     *When providing an icon fails, only the layout of the error status is displayed, and the engine is removed.
     *
     *@return
     */
    fun isErrorStateVisible(): Boolean {
        return (errorStateView != null) && (this.errorStateView!!.visibility == View.VISIBLE)
    }

    /**
     * Judge whether the preview image view has been created.
     *
     *@return
     */
    fun hasPreviewImage(): Boolean {
        return previewImage != null
    }

    @VisibleForTesting
    fun createPreviewImageView() {
        // Compact specs (lite, micro, mini desk) get no outline clipping; all others are clipped
        // to clipOutlineProvider. Both variants opt out of force dark.
        val imageView = if (isCompactCard()) {
            ImageView(context).apply {
                clipToOutline = false
                scaleType = ImageView.ScaleType.FIT_XY
                //禁止 miniCard预览图 进入暗色适配
                isForceDarkAllowed = false
            }
        } else {
            ImageView(context).apply {
                clipToOutline = true
                outlineProvider = this@BaseCardView.clipOutlineProvider
                scaleType = ImageView.ScaleType.FIT_XY
                isForceDarkAllowed = false
            }
        }
        // Clears every child of the content layout, including any error view, before the image
        // view is added.
        cardView?.removeAllViews()
        cardView?.addView(imageView)
        this.previewImage = imageView
    }

    @VisibleForTesting
    fun removePreviewView() {
        Logger2.debugWithTag(logTag, "removePreviewView")
        previewImage?.let {
            cardView?.removeView(it)
            // Drawable and background are cleared before the bitmap is recycled, so the view keeps
            // no reference to a recycled bitmap.
            it.setImageDrawable(null)
            it.background = null
            previewImage = null
        }
        recyclePreviewBitmap()
    }

    @VisibleForTesting
    fun loadPreviewImage() {
        Logger2.debugWithTag(logTag, "loadPreViewImage")

        // Returns early when engine content or the error view is visible or a preview already
        // exists, so repeated calls never stack previews.
        if (isEngineContentVisible() || isErrorStateVisible() || hasPreviewImage()) {
            // engine is rendering layout or non preview view is displaying
            // we don't do anything now
            return
        }

        // create previewView icon
        val previewIcon = getPreviewIcon()
        // Null arises when getPreviewIcon caught an IllegalArgumentException or the vector
        // drawable could not be created.
        if (previewIcon == null) {
            Logger2.debugWithTag(logTag, "loadPreViewImage previewIcon is null!!")
            return
        }

        // A layout resource yields a View and anything else yields a VectorDrawableCompat; any other
        // type is ignored.
        when (previewIcon) {
            is VectorDrawableCompat -> {
                createPreviewImageView()
                previewImage?.setImageDrawable(previewIcon as Drawable)
                Logger2.debugWithTag(logTag, "loadPreViewImage setIcon")
            }
            is View -> {
                //为了防止xml中大小和setmeasure或onmeasure中大小不一致导致问题，对loadview进行measure统一调整为具体界面触发bitmap提取时的ui上定义的大小
                val bitmapWidth =
                    if (this is CustomWidthCardView) {
                        resources.getDimensionPixelSize(PreviewDimens.setMinSize)
                    } else if (this is StandardWidthCardView) {
                        resources.getDimensionPixelSize(PreviewDimens.smallOrAddWidth)
                    } else {
                        resources.getDimensionPixelSize(PreviewDimens.smallOrAddWidth)
                    }
                // Height is smallOrAddWidth for CustomHeightCardView and setMinSize otherwise.
                val bitmapHeight =
                    if (this is CustomHeightCardView) {
                        resources.getDimensionPixelSize(PreviewDimens.smallOrAddWidth)
                    } else {
                        resources.getDimensionPixelSize(PreviewDimens.setMinSize)
                    }
                // These sizes are read before measure is called, so a freshly inflated view
                // reports 0 and falls back to the target size, which makes the bitmap match the
                // exact measure below.
                var measuredW = previewIcon.measuredWidth
                var measuredH = previewIcon.measuredHeight
                if (measuredW <= 0) {
                    measuredW = bitmapWidth
                }
                if (measuredH <= 0) {
                    measuredH = bitmapHeight
                }
                // Exact measure and a layout at the origin make draw render the view at the target
                // size without attaching it to a window.
                previewIcon.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        bitmapWidth,
                        View.MeasureSpec.EXACTLY
                    ),
                    View.MeasureSpec.makeMeasureSpec(bitmapHeight, View.MeasureSpec.EXACTLY)
                )
                previewIcon.layout(
                    0,
                    0,
                    previewIcon.measuredWidth,
                    previewIcon.measuredHeight
                )

                if (measuredW > 0 && measuredH > 0) {
                    // Any earlier bitmap is freed before a new one is allocated.
                    recyclePreviewBitmap()

                    try {
                        val bitmap = Bitmap.createBitmap(
                            measuredW,
                            measuredH,
                            Bitmap.Config.ARGB_8888
                        )

                        val canvas = Canvas(bitmap)

                        previewIcon.draw(canvas)

                        // The image view is created only after drawing succeeds, so a failure
                        // leaves no empty preview behind.
                        createPreviewImageView()
                        previewImage?.setImageBitmap(bitmap)
                        previewBitmap = bitmap
                        Logger2.debugWithTag(
                            logTag,
                            "loadPreViewImage setImageBitmap bitmapWidth:$measuredW,bitmapHeight $measuredH "
                        )

                    } catch (e: OutOfMemoryError) {
                        // After an OutOfMemoryError no preview image exists, so hasPreviewImage
                        // stays false and a later call can try again.
                        Logger2.errorWithTag(logTag, "loadPreViewImage OutOfMemoryError: ${e.message}", e)
                        recyclePreviewBitmap()
                        System.gc()
                    }

                }
            }
            else -> Unit
        }
    }

    /**
     * Resources of type layout are inflated with no parent; any other type is created as a
     * VectorDrawableCompat using themedContext. An IllegalArgumentException yields null.
     */
    private fun getPreviewIcon(): Any? {
        Logger2.debugWithTag(logTag, "getPreviewIcon")
        val previewIconId = loadingRes
        return try {
            // Determine the type of resource
            if (resources.getResourceTypeName(previewIconId) == "layout") {
                // Resources are layout type
                LayoutInflater.from(context).inflate(previewIconId, null, false)
            } else {
                // Other types (such as drawable) are loaded using drawable
                VectorDrawableCompat.create(resources, previewIconId, themedContext.theme)
            }
        } catch (exc: IllegalArgumentException) {
            Logger2.logError(logTag, "getPreviewIcon error: ${exc.message}")
            null
        }
    }

    /**
     * Shows the error state view and reports the icon error.
     *
     *@param errorCode error code sent with the report
     */
    fun showErrorStateView(errorCode: Int) {
        Logger2.debugWithTag(logTag, "showErrorStateView: ${cardSpec}")
        // The preview and its bitmap are released before the error view takes their place.
        removePreviewView()
        // The error view is inflated once and cached; later calls reuse it even if cardSpec has
        // changed, until removeErrorStateView clears the cache.
        if (errorStateView == null) {
            val errorStateView = LayoutInflater.from(context)
                .inflate(
                    when(cardSpec) {
                        CardSpec.MICRO_CARD -> CardLayouts.error_state_view_card_minitoggle
                        CardSpec.LITE_CARD -> CardLayouts.error_state_view_card_largetoggle
                        CardSpec.MINI_DESK_CARD -> CardLayouts.error_state_view_card_minidesk
                        CardSpec.SMALL, CardSpec.MEDIUM -> CardLayouts.error_state_view_card_small_medium
                        else -> CardLayouts.error_state_view_card_large_navigation
                    },
                    null,
                    false
                )?.let {
                    val textView: TextView = it.findViewById(CardIds.errorText)
                    // Text size is derived from a 13sp base through DisplayUtils.adjustTextSize.
                    textView.textSize = DisplayUtils.adjustTextSize(it.context, 13.0f)
                    when(cardSpec) {
                        // Micro and lite cards are not clipped; every other spec uses the shared
                        // rounded outline.
                        CardSpec.MICRO_CARD, CardSpec.LITE_CARD -> it.clipToOutline = false
                        else -> {
                            it.clipToOutline = true
                            it.outlineProvider = clipOutlineProvider
                        }
                    }
                    it
                }
            this.errorStateView = errorStateView
        }
        // The cached view may still be attached from an earlier call, and adding a child that
        // already has a parent throws, so it is detached first.
        errorStateView?.let { detachFromParent(it) }
        cardView?.removeAllViews()
        cardView?.addView(errorStateView)
        // Reported on every call, including when the cached view is reused.
        reportIconError(cardSpec, errorCode)
    }

    fun reportIconError(cardSpec: CardSpec, errorCode: Int) {
        // Folds each spec into one of the reporting groups; for example MINI_DESK_CARD reports as
        // SMALL.spec, and OTHER also reports as SMALL.spec.
        val cardType = when(cardSpec) {
            CardSpec.LARGE, CardSpec.EMPTY_LARGE, CardSpec.NO_BIND_LARGE -> CardSpec.LARGE.spec
            CardSpec.SMALL, CardSpec.EMPTY_SMALL, CardSpec.NO_BIND_SMALL, CardSpec.NO_AUTH_SMALL,
            CardSpec.LITE_CARD, CardSpec.MICRO_CARD, CardSpec.MINI_DESK_CARD -> CardSpec.SMALL.spec
            CardSpec.MEDIUM, CardSpec.EMPTY_MEDIUM, CardSpec.NO_AUTH_MEDIUM, CardSpec.NO_BIND_MEDIUM -> CardSpec.MEDIUM.spec
            CardSpec.SMALL_PACKER -> CardSpec.SMALL_PACKER.spec
            CardSpec.MEDIUM_PACKER -> CardSpec.MEDIUM_PACKER.spec
            CardSpec.CTRL_CENTER -> CardSpec.CTRL_CENTER.spec
            CardSpec.OTHER -> CardSpec.SMALL.spec
        }
        DeviceMainPageEvent.deviceIconError("", cardType.toString(), errorCode.toString(), 2)
    }

    @VisibleForTesting
    fun showPreviewView() {
        Logger2.debugWithTag(logTag, "showPreviewView")
        // Only delegates, so the same visibility gates apply.
        loadPreviewImage()
    }

    @VisibleForTesting
    fun detachFromParent(v: View) {
        // A view with no parent, or whose parent is not a ViewGroup, is left alone.
        val engineViewParent = v.parent as? ViewGroup
        if (engineViewParent != null) {
            Logger2.debugWithTag(logTag, "new view has parent, engineViewParent is $engineViewParent}")
            engineViewParent.removeView(v)
        }
    }

    /**
     * True only for LITE_CARD, MICRO_CARD and MINI_DESK_CARD; it selects the unclipped preview
     * style.
     */
    @VisibleForTesting
    fun isCompactCard() = cardSpec == CardSpec.LITE_CARD || cardSpec == CardSpec.MICRO_CARD || cardSpec == CardSpec.MINI_DESK_CARD

    fun recyclePreviewBitmap() {
        previewBitmap?.let {
            // The isRecycled check and the catch keep a double recycle from failing; the field is
            // cleared either way.
            if (!it.isRecycled) {
                try {
                    it.recycle()
                    Logger2.debugWithTag(logTag, "recyclePreviewBitmap: bitmap recycled")
                } catch (e: IllegalStateException) {
                    Logger2.warnWithTag(logTag, "recyclePreviewBitmap: bitmap already recycled")
                }
            }
            previewBitmap = null
        }
    }

    /**
     * Remove error status site
     *
     */
    @VisibleForTesting
    fun removeErrorStateView() {
        Logger2.debugWithTag(logTag, "removeErrorStateView")
        // Clearing the cache makes the next showErrorStateView inflate a new view for the current
        // cardSpec.
        errorStateView?.let {
            cardView?.removeView(it)
            errorStateView = null
        }
    }
}
