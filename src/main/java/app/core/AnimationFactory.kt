/*
 * pressScaleAnimation shrinks a view from full size to the given scale over 200 ms. The public
 * scaleAnimation brings it from a given scale back to full size.
 */
package app.core

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

/**
 * The press feedback of a home card: the card shrinks while pressed and scales back on release.
 */
object AnimationFactory {

    private const val PRESS_DURATION = 200L

    fun pressValueAnimator(duration: Long, scale: Float): ValueAnimator? =
        ValueAnimator.ofFloat(1f, scale).setDuration(duration)

    fun pressScaleAnimation(view: View, scale: Float): Animation =
        scaleAnimation(view, 1f, scale, PRESS_DURATION)

    fun scaleAnimation(view: View, from: Float, duration: Long): Animation =
        scaleAnimation(view, from, 1f, duration)

    private fun scaleAnimation(view: View, from: Float, to: Float, duration: Long): Animation =
        ScaleAnimation(from, to, from, to, view.width / 2f, view.height / 2f).apply {
            this.duration = duration
            // Keeps the end scale, so a pressed card stays shrunk until the return animation runs.
            fillAfter = true
        }
}
