/*
 * Shows a device icon in one ImageView: bind loads the icon URI through Glide with a type- and
 * style-based default icon, and clear stops any load and empties the view so it can be reused.
 */
package app.core

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.oplus.mydevices.domain.entities.device.DeviceType

/**
 * 为业务线提供设备图标进行显示.
 */
class DeviceIconHelper(private val mainImage: ImageView) {
    companion object

    fun bind(iconUri: String, type: DeviceType?, styleType: Int?) {
        mainImage.visibility = View.VISIBLE
        // The same default resource serves as placeholder and error image, so a slow or failed
        // load still shows the icon for this type and style.
        val holderResId = DevicePlaceholderIconProvider.INSTANCE.getDefaultIconResId(type, styleType)
        // An empty URI skips Glide and sets the default icon directly.
        if (iconUri.isNotEmpty()) {
            Glide.with(mainImage)
                .load(iconUri)
                .apply(RequestOptions()
                    .format(DecodeFormat.PREFER_RGB_565)
                    .placeholder(holderResId)
                    .error(holderResId))
                .into(mainImage)
        } else {
            mainImage.setImageResource(holderResId)
        }
    }

    fun clear() {
        // The catch only logs, so the drawable and background below are reset even when clearing
        // through Glide fails.
        try {
            Glide.with(mainImage).clear(mainImage)
        } catch (e: IllegalStateException) {
            Logger2.errorWithTag("DeviceIconHelper", "Glide clear failed: ${e.message}")
        }
        mainImage.setImageDrawable(null)
        mainImage.background = null
    }
}
