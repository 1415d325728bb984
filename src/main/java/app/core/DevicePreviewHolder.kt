/*
 * Binds one device row in a reorderable preview list and gives it press feedback. The constructor
 * reads a float scale factor from resources, builds two animator sets from it, then looks up the
 * row's views. bindDevice fills those views for each device, and setTouchListener wires drag
 * start. playScaleDown shrinks and lifts the row, and playScaleUp restores it; each first ends the
 * other set, so only one set drives scale and elevation at a time.
 */
package app.core

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.oplus.mydevices.quickapp.devicepreview.DevicePreviewViewModel

class DevicePreviewHolder(
    itemView: View,
    private val viewModel: DevicePreviewViewModel
) : RecyclerView.ViewHolder(itemView) {

    private val deviceNameView: TextView
    private val deviceIconView: ImageView
    private var actionButton: ImageView
    private val divider: View
    private var pressScale: Float = 0f

    init {
        val typedValue = TypedValue()
        itemView.resources.getValue(DimenRes.pressScale, typedValue, true)
        // This runs before prepareAnimations because both animator sets copy pressScale into their
        // value ranges when they are built; building them first would fix them at the initial 0f
        // and shrink the row to nothing. The resource must be a float-typed value, since
        // TypedValue.float reads the raw data as a float.
        pressScale = typedValue.float

        prepareAnimations()

        deviceNameView = itemView.findViewById(ViewIds.deviceName)
        deviceIconView = itemView.findViewById(ViewIds.deviceIcon)
        actionButton = itemView.findViewById(ViewIds.actionButton)
        divider = itemView.findViewById(ViewIds.divider)
    }

    fun bindDevice(deviceInfo: Device, isFirst: Boolean) {
        deviceNameView.text = deviceInfo.deviceName
        deviceIconView.setImageResource(getDeviceIconRes(deviceInfo))
        // Rebinding replaces the listener, so a recycled holder always removes the device it
        // currently shows; the tap goes straight to viewModel.removeDevice.
        actionButton.setOnClickListener { onDeviceSelected(this, deviceInfo, it) }
        // Only the first row hides its divider.
        divider.visibility = if (isFirst) View.GONE else View.VISIBLE
    }

    fun setTouchListener(listener: DragStartListener) {
        // Any ACTION_DOWN starts a drag at once with this holder. The listener returns true for
        // every event, so itemView consumes its touches and its own onTouchEvent never runs.
        itemView.setOnTouchListener { view, event ->
            onTouchStart(listener, this, view, event)
        }
    }

    /**
     * The release set: it restores scale to 1, drops elevation back to 0 and fires haptic feedback
     * when it ends.
     */
    private lateinit var pressUpAnimatorSet: AnimatorSet
    /**
     * Holds the press-down set built by buildScaleDownAnimation, which shrinks the row and raises
     * its elevation.
     */
    private lateinit var endPressAnimation: AnimatorSet

    /**
     * The constructor calls this. Calling it again rebuilds both sets from the current pressScale
     * and replaces the old ones.
     */
    fun prepareAnimations() {
        buildScaleDownAnimation()
        buildScaleUpAnimation()
    }

    fun buildScaleUpAnimation() {
        val scaleX = ObjectAnimator.ofFloat(itemView, "scaleX", pressScale, 1f)
        val scaleY = ObjectAnimator.ofFloat(itemView, "scaleY", pressScale, 1f)
        val elevation = ObjectAnimator.ofFloat(itemView, "elevation", 16f, 0f)
        val animatorSet = AnimatorSet()
        animatorSet.duration = 400L
        animatorSet.interpolator = PathInterpolator(0.15f, 0f, 0f, 1f)
        // All three animators run together under the set's 400 ms duration and shared curve, which
        // the set applies to each child.
        animatorSet.play(scaleX)?.with(scaleY)?.with(elevation)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // This also runs when the set is cut short with end(), as playScaleDown does.
                itemView.performHapticFeedback(302, 0)
            }
        })
        pressUpAnimatorSet = animatorSet
    }

    fun buildScaleDownAnimation() {
        // Each animator keeps its own 300 ms duration and curve because this set sets neither.
        // Elevation eases on a different curve from the scale pair.
        val elevation = ObjectAnimator.ofFloat(itemView, "elevation", 0f, 16f)
        elevation.duration = 300L
        elevation.interpolator = PathInterpolator(0.4f, 0f, 0.2f, 1f)
        val scaleX = ObjectAnimator.ofFloat(itemView, "scaleX", 1f, pressScale)
        scaleX.duration = 300L
        scaleX.interpolator = PathInterpolator(0.15f, 0f, 0f, 1f)
        val scaleY = ObjectAnimator.ofFloat(itemView, "scaleY", 1f, pressScale)
        scaleY.duration = 300L
        scaleY.interpolator = PathInterpolator(0.15f, 0f, 0f, 1f)
        val animatorSet = AnimatorSet()
        endPressAnimation = animatorSet
        animatorSet.play(scaleX)?.with(scaleY)?.with(elevation)
    }

    fun playScaleUp() {
        // end() jumps the press-down set to its final values first, so the release starts from
        // pressScale and elevation 16 instead of fighting a half-run set over the same properties.
        if (endPressAnimation.isRunning) {
            endPressAnimation.end()
        }
        pressUpAnimatorSet.start()
    }

    fun playScaleDown() {
        // This is the same ordering in reverse; ending the release set early still triggers its
        // haptic end listener.
        if (pressUpAnimatorSet.isRunning) {
            pressUpAnimatorSet.end()
        }
        endPressAnimation.start()
    }

    companion object {
        private fun onDeviceSelected(holder: DevicePreviewHolder, deviceInfo: Device, view: View) {
            // Removal is left to the view model; the holder does not change its own views here.
            holder.viewModel.removeDevice(deviceInfo)
        }

        private fun onTouchStart(listener: DragStartListener, holder: DevicePreviewHolder, view: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) {
                listener.onStartDrag(holder)
            }
            return true
        }
    }
}
