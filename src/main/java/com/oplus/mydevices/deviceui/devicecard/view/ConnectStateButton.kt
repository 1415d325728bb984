/*
 * A full-width connect button that swaps between its label and a progress spinner. The isLoading
 * flag drives updateViews, which makes exactly one of the two visible. showLoading and hideLoading
 * act only when the flag actually changes, while showTimeout clears loading unconditionally, logs
 * a warning and toasts the connect-failed text. A touch listener adds a press-scale animation
 * without consuming the event.
 */
package com.oplus.mydevices.deviceui.devicecard.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.core.BatteryDrawables
import app.core.DimenRes
import app.core.DrawableLoader
import app.core.LayoutIds5
import app.core.Logger2
import app.core.StringRes
import app.core.ViewIds
import com.heytap.mydevices.common.utils.ToastUtils

class ConnectStateButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Public and writable; assigning it directly does not refresh the views until updateViews() is
     * called.
     */
    var isLoading: Boolean = false
    val progressBar: ProgressBar
    val textView: TextView

    init {
        LayoutInflater.from(context)
            .inflate(LayoutIds5.connectStateButton, this, true)

        layoutParams = FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            resources.getDimensionPixelSize(DimenRes.connectButtonHeight)
        ).apply {
            gravity = Gravity.CENTER
        }

        background = DrawableLoader.getDrawable(context, BatteryDrawables.connectStateBackground)

        textView = findViewById(ViewIds.connectStateText)
        progressBar = findViewById(ViewIds.connectStateProgress)
        // Runs after both findViewById lookups because updateViews dereferences textView and
        // progressBar; the initial state shows the text.
        updateViews()

        setOnTouchListener { v, event -> animateTouch(view = v, event = event) }
    }

    fun showLoading() {
        if (!this.isLoading) {
            this.isLoading = true
            this.updateViews()
        }
    }

    fun hideLoading() {
        if (this.isLoading) {
            this.isLoading = false
            this.updateViews()
        }
    }

    fun showTimeout() {
        this.isLoading = false
        this.updateViews()

        Logger2.logger.warnWithTag(
            "ConnectStateButton",
            "showTimeout: will toast function_description_10(\u8fde\u63a5\u5931\u8d25)"
        )

        val errorText =
            context.getString(StringRes.connectFailed)
        ToastUtils.showShortToast(errorText)
    }

    fun updateViews() {
        // INVISIBLE rather than GONE keeps both views' space in the layout, so the button does not
        // resize when it switches.
        textView.visibility = if (isLoading) INVISIBLE else VISIBLE
        progressBar.visibility = if (isLoading) VISIBLE else INVISIBLE
    }

    companion object {
        /**
         * A press shrinks the view to 95% over 50 ms, and a release or cancel restores 100% over
         * 100 ms. Returning false leaves the event to normal click handling.
         */
        fun animateTouch(view: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) {
                view.animate()
                    .scaleX(0.95f)
                    .scaleY(0.95f)
                    .setDuration(50)
                    .start()
            } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                view.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(100)
                    .start()
            }
            return false
        }
    }
}
