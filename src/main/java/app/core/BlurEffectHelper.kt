/*
 * Switches a background view between a blurred look and a plain navigation background, based on
 * whether the window manager reports cross-window blur as enabled and whether the activity has
 * virtual keys. observeCrossWindowBlur applies the current setting once. It then adds blurListener
 * to the window manager while the decor view is attached and removes it on detach. Every change
 * reaches applyBlur, which keeps the last decision in blurEnabled so a repeated identical result
 * changes nothing.
 */
package app.core

import android.graphics.Color
import android.graphics.RenderEffect
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.google.android.material.appbar.COUICollapsableAppBarLayout
import com.heytap.mydevices.common.utils.DevicePropUtils
import com.oplus.mydevices.deviceui.devicecard.BaseActivity
import java.util.function.Consumer

class BlurEffectHelper(
    private val activity: BaseActivity,
    private val bgView: View,
    private val appBarLayout: COUICollapsableAppBarLayout
) {
    /**
     * A single instance is kept so the remove call on detach matches the listener added on attach.
     */
    val blurListener = Consumer<Boolean> { enable ->
        Logger2.debug(TAG, "onBlurEnableChanged: enable=$enable")
        applyBlur(enable)
    }

    // 记录模糊显示状态以避免重复调用
    var blurEnabled: Boolean? = null
        private set

    // 模糊显示控制
    fun observeCrossWindowBlur() {
        // Below the required level no listener is registered; blur is forced off once and stays
        // off.
        if (DevicePropUtils.isGaussianLevelAtLeast2()) {
            // 立即执行
            val isGaussianEnable = activity.windowManager.isCrossWindowBlurEnabled
            applyBlur(isGaussianEnable)

            //监听窗口模糊设置的变化
            activity.window.decorView.addOnAttachStateChangeListener(
                object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        Logger2.debug(TAG, "onViewAttachedToWindow")

                        activity.windowManager.addCrossWindowBlurEnabledListener(blurListener)
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        Logger2.debug(TAG, "onViewDetachedFromWindow")

                        activity.windowManager.removeCrossWindowBlurEnabledListener(blurListener)
                    }

                })

        } else {
            applyBlur(false)
        }
    }

    private fun applyBlur(enable: Boolean) {
        // Virtual keys override the system setting: enable=true with hasVirtualKey=true gives
        // shouldEnableBlur=false.
        val hasVirtualKey = activity.hasVirtualKey()
        // 无虚拟按键才开启模糊
        val shouldEnableBlur = enable && !hasVirtualKey
        Logger2.debug(
            TAG,
            "applyBlur: enable=$enable, hasVirtualKey=$hasVirtualKey, shouldEnableBlur=$shouldEnableBlur, old state=$blurEnabled"
        )

        // 状态没有变化，无需重复设置
        if (blurEnabled == shouldEnableBlur) return
        blurEnabled = shouldEnableBlur

        // 同步更 navBackGround
        activity.updateNavBackground()

        // 变更背景内容
        if (shouldEnableBlur && !DarkModeUtils.isDarkMode(activity)) {
            appBarLayout.apply {
                background = null
                setBackgroundColor(Color.TRANSPARENT)
            }
            // 开启下面的内容的背景和模糊
            val bgBlur = RenderEffect.createBlurEffect(400f, 400f, Shader.TileMode.CLAMP)
            bgView.apply {
                foreground = ColorDrawable(activity.getColor(R.color.color_app_bg_gradient_top))
                setBackgroundResource(R.drawable.blur_bg)
                setRenderEffect(bgBlur)
            }
        } else {
            bgView.apply {
                foreground = null
                setBackgroundResource(R.drawable.nav_bg)
                setRenderEffect(null)
            }
        }
    }

    companion object {
        private const val TAG = "BlurEffectHelper"
    }
}
