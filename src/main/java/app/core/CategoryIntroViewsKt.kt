/*
 * Builds the content of a CategoryIntroView one child at a time: each add* function makes or
 * inflates a view, styles it, sets its margins and appends it with addView, so children appear in
 * the order of the calls. The create* helpers inflate layouts with no parent, which leaves the
 * views without layout params, so setMargins installs MarginLayoutParams and later calls on the
 * same view change only the margins they are given. Text helpers pass strings through
 * createBulletSpannable for bulleted lines and attach clickable or image spans over the first
 * occurrence of a substring. Each add* function returns the view it added so callers can adjust it
 * further.
 */
@file:JvmName("CategoryIntroViewsKt")

package app.core

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.BulletSpan
import android.text.style.ClickableSpan
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.DevicePropUtils
import com.heytap.mydevices.common.utils.FlavorUtils
import com.heytap.mydevices.common.utils.ToastUtils
import com.oplus.mydevices.deviceui.devicecard.view.CategoryIntroView

/**
 * The image comes from createImageView, so it already carries top and bottom margins and a
 * MATCH_PARENT width before it is attached.
 */
fun CategoryIntroView.addImageRes(@DrawableRes drawableId: Int): ImageView {
    val iconView = createImageView()
    iconView.setImageResource(drawableId)
    addView(iconView)
    return iconView
}

/**
 * Same as addImageRes except that createFlavorImageView picks the layout from the device type.
 */
fun CategoryIntroView.addFlavorImageRes(@DrawableRes drawableId: Int): ImageView {
    val iconView = createFlavorImageView()
    iconView.setImageResource(drawableId)
    addView(iconView)
    return iconView
}

/**
 * Adds an empty container with top and bottom margins; it is already attached, so callers fill the
 * returned layout directly.
 */
fun CategoryIntroView.addLinearLayout(): LinearLayout {
    val layout = createLinearLayout()
    layout.setMargins(
        layout.resources.getDimensionPixelOffset(R.dimen.intro_layout_margin_top),
        layout.resources.getDimensionPixelOffset(R.dimen.intro_block_margin_bottom)
    )
    addView(layout)
    return layout
}

fun CategoryIntroView.addTextRes(@StringRes stringId: Int): TextView {
    return addText(getStringRes(stringId))
}

/**
 * Produces a bulleted line with a top margin of intro_text_spacing; the bottom margin stays 0
 * because the params are newly created.
 */
fun CategoryIntroView.addText(res: String): TextView {
    val textView = createTextView()
    textView.text = textView.context.createBulletSpannable(res)
    textView.setMargins(
        topMargin = textView.resources.getDimensionPixelOffset(R.dimen.intro_text_spacing)
    )
    addView(textView)
    return textView
}

fun CategoryIntroView.addTextResNoMargin(@StringRes stringId: Int): TextView {
    return addTextNoMargin(getStringRes(stringId))
}

/**
 * Reuses addText and then zeroes only the top margin; the view is already attached, so setMargins
 * reassigning the params triggers a new layout.
 */
fun CategoryIntroView.addTextNoMargin(res: String): TextView {
    val textView = addText(res)
    textView.setMargins(topMargin = 0)
    return textView
}

/**
 * addSubText sets both margins first; this replaces only the top, so the bottom stays
 * intro_item_spacing.
 */
fun CategoryIntroView.addSubTextResLargeTop(@StringRes stringId: Int): TextView {
    val textView = addSubText(getStringRes(stringId))
    textView.setMargins(
        topMargin = textView.resources.getDimensionPixelOffset(R.dimen.intro_sub_text_large_margin_top)
    )
    return textView
}

/**
 * Overrides both margins set by addSubText, passed by position as top and then bottom.
 */
fun CategoryIntroView.addSubTextResWithMargins(@StringRes stringId: Int): TextView {
    val textView = addSubText(getStringRes(stringId))
    textView.setMargins(
        textView.resources.getDimensionPixelOffset(R.dimen.intro_sub_text_margin_top),
        textView.resources.getDimensionPixelOffset(R.dimen.intro_sub_text_margin_bottom)
    )
    return textView
}

/**
 * Resolves the three strings, merges them through a format resource into one provider line, and
 * shows that line together with the drawable list.
 */
fun CategoryIntroView.addProviderListThreeRes(
    @StringRes firstRes: Int,
    @StringRes secondRes: Int,
    @StringRes thirdRes: Int,
    drawable: List<Drawable>
): View {
    val providerInfo = context.getString(
        R.string.intro_format_three_parts,
        getStringRes(firstRes),
        getStringRes(secondRes),
        getStringRes(thirdRes)
    )
    return addProviderList(providerInfo, drawable)
}

fun CategoryIntroView.addProviderListTwoRes(
    @StringRes firstRes: Int,
    @StringRes secondRes: Int,
    drawable: List<Drawable>
): View {
    val providerInfo = context.getString(
        R.string.intro_format_two_parts,
        getStringRes(firstRes),
        getStringRes(secondRes)
    )
    return addProviderList(providerInfo, drawable)
}

/**
 * Single-drawable variant: it goes through addProviderView and addItem rather than addProviderList
 * and addMacItem.
 */
fun CategoryIntroView.addProviderFromRes(
    @StringRes providerRes: Int,
    drawable: Drawable
): View {
    val providerInfo = context.getString(
        R.string.intro_format_one_part,
        getStringRes(providerRes)
    )
    return addProviderView(providerInfo, drawable)
}

fun CategoryIntroView.addProviderView(
    provider: String,
    drawable: Drawable
): View {
    val itemConfig = DeviceItemListView(context)
    itemConfig.addItem(provider, drawable)
    addView(itemConfig)
    return itemConfig
}

fun CategoryIntroView.addProviderList(
    provider: String,
    drawable: List<Drawable>
): View {
    val itemConfig = DeviceItemListView(context)
    itemConfig.addMacItem(provider, drawable)
    addView(itemConfig)
    return itemConfig
}

/**
 * Shows a bulleted line in which the first occurrence of placeholder is drawn as the icon;
 * placeholder must occur in textValue, because its index is used as the span start.
 */
fun CategoryIntroView.addTextWithIcon(
    textValue: String,
    placeholder: String,
    @DrawableRes icon: Int
): TextView {
    val textView = createTextView()
    textView.setMargins(
        topMargin = textView.resources.getDimensionPixelOffset(R.dimen.intro_text_spacing)
    )
    val spanableText = context.createBulletSpannable(textValue)
    val iconRes = context.getDrawable(icon)
    // The icon is a square sized from the text size, for example 40 px text gives 48 by 48 px.
    val width = (textView.textSize * 1.2).toInt()
    // ImageSpan takes its size from the drawable's bounds, so the bounds are set before the span
    // is made.
    iconRes?.setBounds(0, 0, width, width)
    val span = iconRes?.let {
        ImageSpan(it, DynamicDrawableSpan.ALIGN_CENTER)
    }
    val spanRange = textValue.indexOf(placeholder)
    spanableText.setSpan(span, spanRange, spanRange + placeholder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    textView.text = spanableText
    addView(textView)
    return textView
}

/**
 * Bulleted line with a top margin in which only the first occurrence of spanTextValue reacts to
 * taps and runs clickCallback.
 */
fun CategoryIntroView.addLinkSpanText(
    textValue: String,
    spanTextValue: String,
    clickCallback: () -> Unit
): TextView {
    val spannableString = context.createBulletSpannable(textValue)
    val spanRange = textValue.indexOf(spanTextValue)
    spannableString.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
            clickCallback.invoke()
        }

        // super applies the default link styling first, so the assignments after it win: the
        // resource color replaces the default link color and the underline is removed.
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = ContextCompat.getColor(context, R.color.intro_link_color)
            ds.isUnderlineText = false
        }
    }, spanRange, spanRange + spanTextValue.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    val textView = createTextView()
    textView.text = spannableString
    textView.setMargins(
        topMargin = textView.resources.getDimensionPixelOffset(R.dimen.intro_text_spacing)
    )
    // ClickableSpan.onClick is dispatched from touches only when the TextView uses
    // LinkMovementMethod.
    textView.movementMethod = LinkMovementMethod.getInstance()
    addView(textView)
    return textView
}

/**
 * Differs from addLinkSpanText in three ways: there is no bullet, it uses the body layout, and it
 * sets no margins.
 */
fun CategoryIntroView.addClickableSpanText(
    textValue: String,
    spanTextValue: String,
    clickCallback: () -> Unit
): TextView {
    val spannableString = SpannableString(textValue)
    val spanRange = textValue.indexOf(spanTextValue)
    spannableString.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
            clickCallback.invoke()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = ContextCompat.getColor(context, R.color.intro_link_color)
            ds.isUnderlineText = false
        }
    }, spanRange, spanRange + spanTextValue.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    val textView = createBodyTextView()
    textView.text = spannableString
    textView.movementMethod = LinkMovementMethod.getInstance()
    addView(textView)
    return textView
}

/**
 * Sub-heading whose bottom margin is intro_section_spacing, a larger gap than addSubText's
 * intro_item_spacing, which makes it a section break.
 */
fun CategoryIntroView.addSubTextSection(res: String): TextView {
    val textView = createSubTextView()
    textView.text = res
    textView.setMargins(
        textView.resources.getDimensionPixelOffset(R.dimen.intro_sub_text_margin_top),
        textView.resources.getDimensionPixelOffset(R.dimen.intro_section_spacing)
    )
    addView(textView)
    return textView
}

fun CategoryIntroView.addSubTextRes(@StringRes stringId: Int): TextView {
    return addSubText(getStringRes(stringId))
}

fun CategoryIntroView.addSubText(res: String): TextView {
    val textView = createSubTextView()
    textView.text = res
    textView.setMargins(
        textView.resources.getDimensionPixelOffset(R.dimen.intro_sub_text_margin_top),
        textView.resources.getDimensionPixelOffset(R.dimen.intro_item_spacing)
    )
    addView(textView)
    return textView
}

/**
 * When hasMargin is false no margins are set and the view is added without explicit layout params.
 */
fun CategoryIntroView.addSubTextOptionalMargin(res: String, hasMargin: Boolean): TextView {
    val textView = createSubTextView()
    textView.text = res
    if (hasMargin) {
        textView.setMargins(
            bottomMargin = textView.resources.getDimensionPixelOffset(R.dimen.intro_text_spacing)
        )
    }
    addView(textView)
    return textView
}

/**
 * Resolves through the view's own resources, so any View can use it, including the inflated
 * children.
 */
fun View.getStringRes(@StringRes stringId: Int): String {
    return resources.getString(stringId)
}

fun CategoryIntroView.addPlainText(res: String): TextView {
    val textView = createBodyTextView()
    textView.text = res
    addView(textView)
    return textView
}

/**
 * Adds a full-width horizontal line with a top margin of intro_section_spacing and a color taken
 * from the theme attribute.
 */
fun CategoryIntroView.addDivider(): View {
    val v = View(context)
    // getDimensionPixelSize rounds and keeps a nonzero dimension at least 1 px, so a thin divider
    // does not collapse to zero height.
    val params = ViewGroup.MarginLayoutParams(
        MATCH_PARENT,
        v.resources.getDimensionPixelSize(R.dimen.intro_divider_height)
    )
    params.topMargin = v.resources.getDimensionPixelOffset(R.dimen.intro_section_spacing)
    v.layoutParams = params
    v.setBackgroundColor(
        ThemeUtils.getAttrColor(v.context, R.attr.introAccentColor, R.color.intro_divider_color)
    )
    addView(v)
    return v
}

/**
 * Adds a tappable text that runs clickCallback; its own WRAP_CONTENT params keep the touch area as
 * wide as the text, not the MATCH_PARENT default used by setMargins.
 */
fun CategoryIntroView.addClickableButton(
    @StringRes stringId: Int, clickCallback: () -> Unit
): TextView {
    val textView = createClickableTextView()
    textView.text = textView.getStringRes(stringId)
    textView.setOnClickListener {
        clickCallback.invoke()
    }
    val params = ViewGroup.MarginLayoutParams(
        WRAP_CONTENT,
        WRAP_CONTENT
    )
    params.topMargin = textView.resources.getDimensionPixelOffset(R.dimen.intro_sub_text_margin_top)
    textView.layoutParams = params
    textView.applyClickEffect()
    addView(textView)
    return textView
}

fun CategoryIntroView.addSimpleTextRes(@StringRes stringId: Int): TextView {
    return addSimpleText(getStringRes(stringId))
}

/**
 * Resolves both strings and merges them through a two-argument format resource; the result is
 * shown as plain body text.
 */
fun CategoryIntroView.addSimpleTextFormatted(
    @StringRes strId: Int,
    @StringRes stringId: Int
): TextView {
    val str = context.getString(
        R.string.intro_format_bold_normal,
        getStringRes(strId),
        getStringRes(stringId)
    )
    return addSimpleText(str)
}

fun CategoryIntroView.addSimpleText(res: String): TextView {
    val textView = createBodyTextView()
    textView.text = res
    addView(textView)
    return textView
}

fun CategoryIntroView.addBoldNormalText(boldStr: String, normalStr: String): TextView {
    val str = context.getString(R.string.intro_format_bold_normal, boldStr, normalStr)
    return addSimpleText(str)
}

/**
 * The optional bottom margin here is intro_block_margin_bottom, whereas addSubTextOptionalMargin
 * uses intro_text_spacing.
 */
fun CategoryIntroView.addSimpleTextOptionalMargin(res: String, hasMargin: Boolean): TextView {
    val textView = createBodyTextView()
    textView.text = res
    if (hasMargin) {
        textView.setMargins(
            bottomMargin = textView.resources.getDimensionPixelOffset(R.dimen.intro_block_margin_bottom)
        )
    }
    addView(textView)
    return textView
}

/**
 * Builds a two-part row from the inflated layout: the child with id widget1 opens a URL in a
 * viewer activity, and the child with id button copies the same URL and shows a toast.
 */
fun CategoryIntroView.addLinkRow(
    @StringRes openUrlRes: Int, @StringRes copyRes: Int
): RelativeLayout {
    val relativeLayout = createRelativeLayout()

    val textView1 = relativeLayout.findViewById<TextView>(R.id.widget1)
    val textView2 = relativeLayout.findViewById<TextView>(R.id.button)

    // The first matching branch wins, and the first two checks both pick intro_link_url; the
    // resource is chosen once when the row is built and is shared by both click handlers.
    val openUrlContent = when {
        FlavorUtils.isDomestic() -> R.string.intro_link_url
        FlavorUtils.isOppo() -> R.string.intro_link_url
        FlavorUtils.isRealme() -> R.string.intro_link_url_secondary
        else -> R.string.intro_link_url_default
    }

    textView1.setClickEffect(false)
    textView2.setClickEffect(false)

    textView1?.apply {
        text = context.getString(openUrlRes)
        setOnClickListener {
            val openUrl = Uri.parse(context.getString(openUrlContent))
            val intent = Intent(Intent.ACTION_VIEW, openUrl)
            ComponentUtils.startActivitySafe(context, intent)
        }
    }

    textView2?.apply {
        text = context.getString(copyRes)
        setOnClickListener {
            // Copies the same resolved string that widget1 opens, so the opened link and the
            // copied link always match.
            val crossDeviceFileCopy = context.getString(openUrlContent)
            copyToClipboard(crossDeviceFileCopy)

            val copyToast = context.getString(R.string.toast_link_copied)
            ToastUtils.showShortToast(copyToast)
        }
    }

    addView(relativeLayout)

    return relativeLayout
}

/**
 * General method to copy a string to the clipboard.
 * @param crossDeviceFileCopy The text to copy to the clipboard.
 */
fun copyToClipboard(crossDeviceFileCopy: String) {
    // Uses the application context, so the function works without any view and regardless of which
    // screen calls it.
    val clipboardManager =
        BaseApplication.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clipData = ClipData.newPlainText(null, crossDeviceFileCopy)
    clipboardManager.setPrimaryClip(clipData)
}

/**
 * The displayed text is the caller's res, while the address that is opened and copied is built
 * from AppUtils and recomputed on every click.
 */
fun CategoryIntroView.addCopyableLinkRow(
    res: String, @StringRes copyRes: Int
): RelativeLayout {
    val relativeLayout = createRelativeLayout()

    val textView1 = relativeLayout.findViewById<TextView>(R.id.widget1)
    val textView2 = relativeLayout.findViewById<TextView>(R.id.button)

    textView1.setClickEffect(false)
    textView2.setClickEffect(false)

    textView1?.apply {
        text = res
        setOnClickListener {
            // The scheme is prefixed here, so getOfficialWebsiteUrl supplies the address without
            // it.
            val officialUrlPrefix = "https://${AppUtils.getOfficialWebsiteUrl()}"
            val openUrl = Uri.parse(officialUrlPrefix)
            val intent = Intent(Intent.ACTION_VIEW, openUrl)
            ComponentUtils.startActivitySafe(context, intent)
        }
    }

    textView2?.apply {
        text = context.getString(copyRes)
        setOnClickListener {
            val crossDeviceFileCopy = "https://${AppUtils.getOfficialWebsiteUrl()}"

            copyToClipboard(crossDeviceFileCopy)

            val copyToast = context.getString(R.string.toast_link_copied)
            ToastUtils.showShortToast(copyToast)
        }
    }

    addView(relativeLayout)

    return relativeLayout
}

/**
 * Like the other create* helpers, it inflates with a null parent, so the layout params from the
 * XML root are dropped and margins must be set afterward.
 */
fun View.createSubTextView(): TextView {
    return View.inflate(context, R.layout.sub_textbody, null) as TextView
}

fun View.createBodyTextView(): TextView {
    return View.inflate(context, R.layout.textbody, null) as TextView
}

fun View.createTextView(): TextView {
    return View.inflate(context, R.layout.bullet_dot, null) as TextView
}

fun View.createClickableTextView(): TextView {
    return View.inflate(context, R.layout.clickable_bullet_dot, null) as TextView
}

/**
 * Creates an ImageView with the default layout and margins applied.
 */
fun View.createImageView(): ImageView {
    // The inflated view has no params yet, so setMargins creates MATCH_PARENT by WRAP_CONTENT
    // params, with intro_item_spacing on top and intro_block_margin_bottom below.
    val imageView = View.inflate(context, R.layout.bullet_image, null) as ImageView
    imageView.setMargins(
        imageView.resources.getDimensionPixelOffset(R.dimen.intro_item_spacing),
        imageView.resources.getDimensionPixelOffset(R.dimen.intro_block_margin_bottom)
    )
    return imageView
}

fun View.createLinearLayout(): LinearLayout {
    return View.inflate(context, R.layout.linearlayout, null) as LinearLayout
}

fun View.createRelativeLayout(): RelativeLayout {
    return View.inflate(context, R.layout.relativelayout, null) as RelativeLayout
}

/**
 * Chooses the layout once, when inflating: a tablet gets tablet_image; a device that supports
 * large screens gets tablet_image only if isLargeScreen is true at that moment, otherwise
 * legion_image; any other device gets legion_image.
 */
fun View.createFlavorImageView(): ImageView {
    val imageView = View.inflate(
        context, when {
            DevicePropUtils.isTabletDevice() -> R.layout.tablet_image
            DeviceTypeUtils.supportsLargeScreen() -> when {
                DeviceTypeUtils.isLargeScreen(context) -> R.layout.tablet_image
                else -> R.layout.legion_image
            }

            else -> R.layout.legion_image
        }, null
    ) as ImageView
    imageView.setMargins(
        imageView.resources.getDimensionPixelOffset(R.dimen.intro_item_spacing),
        imageView.resources.getDimensionPixelOffset(R.dimen.intro_block_margin_bottom)
    )
    return imageView
}

/**
 * Wraps the string with a BulletSpan whose gap, radius and theme-derived color come from
 * resources.
 */
fun Context.createBulletSpannable(str: String): SpannableString {
    val spannableString = SpannableString(str)
    val bulletGapWidth = resources.getDimensionPixelOffset(R.dimen.intro_bullet_gap_width)
    val bulletRadius = resources.getDimensionPixelOffset(R.dimen.intro_bullet_radius)
    val itemColor = ThemeUtils.getAttrColor(this, R.attr.introAccentColor, R.color.intro_bullet_color)
    val span = BulletSpan(bulletGapWidth, itemColor, bulletRadius)
    // The span is zero-length at offset 0, so it marks the start of the text rather than covering
    // any characters.
    spannableString.setSpan(span, 0, 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannableString
}

/**
 * Applies the given margins; a value of -1 leaves that margin unchanged.
 */
fun View.setMargins(
    topMargin: Int = -1, bottomMargin: Int = -1
) {
    // Existing margin params are reused so earlier margins survive; otherwise new params start
    // with all margins at 0 and a MATCH_PARENT width.
    val params = ((this.layoutParams as? ViewGroup.MarginLayoutParams)
        ?: ViewGroup.MarginLayoutParams(
            MATCH_PARENT,
            WRAP_CONTENT
        ))
    // -1 acts as "unchanged", so a margin of exactly -1 cannot be set through this function.
    if (topMargin != -1) params.topMargin = topMargin
    if (bottomMargin != -1) params.bottomMargin = bottomMargin
    // Reassigning installs new params on the first call, and for an attached view it also requests
    // a layout so the changed margins take effect.
    this.layoutParams = params
}
