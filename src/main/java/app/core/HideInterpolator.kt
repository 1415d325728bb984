package app.core

import android.view.animation.Interpolator
import android.view.animation.PathInterpolator

/** The easing of a window sliding out: gentle start, speeding up to the end. */
class HideInterpolator : Interpolator {
    private val path = PathInterpolator(0.3f, 0f, 1f, 1f)

    override fun getInterpolation(input: Float): Float = path.getInterpolation(input)
}
