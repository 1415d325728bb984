package com.oplus.mydevices.quickapp.homecard.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.oplus.mydevices.domain.entities.cards.CastStatus
import com.oplus.mydevices.domain.entities.device.DeviceType

/**
 * The on/off button of a home device card. It shows the device's cast status: selected while on
 * or turning on, dimmed and not clickable while the status is not settled or the button is
 * disabled.
 */
class IndicatorButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    companion object {
        private const val DISABLED_ALPHA = 0.3f
    }

    var deviceType: DeviceType? = null

    private var currentState: CastStatus = CastStatus.DISABLED

    fun getCurrentState(): CastStatus = currentState

    fun setState(status: CastStatus, enabled: Boolean) {
        currentState = status
        isEnabled = enabled
        isClickable = enabled
        isSelected = status == CastStatus.ON || status == CastStatus.OPENING
        alpha = if (enabled) 1f else DISABLED_ALPHA
    }
}
