/*
 * Draws a battery as a rounded outline inset by the stroke width, with an inner bar whose width
 * follows the level. setBatteryInfo stores the values and triggers a redraw.
 */
package com.oplus.mydevices.quickapp.homecard.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.oplus.mydevices.domain.entities.device.BatteryInfo

/**
 * The battery of a single-battery device card: an outline filled to the level, green while
 * charging, red at 20 % or less; empty without a reading.
 */
class BatteryLottieView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    companion object {
        private const val LOW_LEVEL = 20
    }

    private var level = 0
    private var charging = false
    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
        color = Color.GRAY
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    fun setBatteryInfo(info: BatteryInfo?) {
        // A null info or value gives level 0, and values outside 0..100 are clamped, so the bar
        // never runs past the outline.
        level = (info?.value ?: 0).coerceIn(0, 100)
        charging = info?.charge ?: false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val inset = outlinePaint.strokeWidth
        rect.set(inset, inset, width - inset, height - inset)
        canvas.drawRoundRect(rect, inset, inset, outlinePaint)
        // Charging takes priority over the low color. Level 20 is still red, and 21 is not.
        fillPaint.color = when {
            charging -> Color.GREEN
            level <= LOW_LEVEL -> Color.RED
            else -> Color.DKGRAY
        }
        // With inset 4 px, width 104 and level 50, the bar runs from x 8 to 8 + 88 * 0.5 = 52.
        rect.set(2 * inset, 2 * inset, 2 * inset + (width - 4 * inset) * level / 100f, height - 2 * inset)
        canvas.drawRect(rect, fillPaint)
    }
}
