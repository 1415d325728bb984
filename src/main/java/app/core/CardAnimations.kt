/*
 * Builds the home cards' animations: a 300 ms fade-in, a 200 ms alpha dip to 0.3 and back on
 * press, a 0.95 scale-down and back around a drag, and a translationZ raise. Each call returns a
 * new, unstarted animation for the caller to start.
 */
package app.core

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

/**
 * The home cards' animations: showing a card, dimming the cards around a pressed one, and the
 * list's pick-up and drop around a drag.
 */
object CardAnimations {

    private const val SHOW_DURATION = 300L
    private const val PRESS_DURATION = 200L
    private const val PRESSED_ALPHA = 0.3f
    private const val PICK_UP_SCALE = 0.95f

    fun showAnimator(view: View): ValueAnimator =
        ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).setDuration(SHOW_DURATION)

    /**
     * Starting from the current alpha lets a press interrupt a running release fade without a
     * jump.
     */
    fun pressDownAnimator(view: View): Animator =
        ObjectAnimator.ofFloat(view, View.ALPHA, view.alpha, PRESSED_ALPHA).setDuration(PRESS_DURATION)

    fun pressUpAnimator(view: View): Animator =
        ObjectAnimator.ofFloat(view, View.ALPHA, view.alpha, 1f).setDuration(PRESS_DURATION)

    fun pickUpAnimation(view: View): Animation = scale(view, 1f, PICK_UP_SCALE)

    fun dropAnimation(view: View): Animation = scale(view, PICK_UP_SCALE, 1f)

    fun elevationAnimator(view: View, raise: Boolean): Animator {
        val elevation = view.resources.getDimension(DimenRes2.cardElevation)
        // Fixed endpoints, not the current translationZ: raising goes from 0 to the card
        // elevation, lowering goes back to 0.
        val (from, to) = if (raise) 0f to elevation else elevation to 0f
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, from, to).setDuration(PRESS_DURATION)
    }

    private fun scale(view: View, from: Float, to: Float): Animation =
        ScaleAnimation(from, to, from, to, view.width / 2f, view.height / 2f).apply {
            duration = PRESS_DURATION
            // Keeps the 0.95 scale after pick-up ends, until dropAnimation runs.
            fillAfter = true
        }
}
