/*
 * A preference row that shows the Bluetooth connection state: a title, a clickable action text, an
 * action icon and a looping loading animation. updateState stores the state and the paired flag,
 * restyles the cached views at once, and calls notifyChanged; each later bind looks the views up
 * again and applies the same styling. A click on the action text calls the callback's onConnect or
 * onDisconnect, depending on the stored state. After a change from CONNECTING to DISCONNECTED, a
 * hint replaces the title, and a task posted to a main-looper handler restores the plain title
 * 3000 ms later. cancelPendingCallbacks removes that task.
 */
package com.oplus.mydevices.bluetooth

import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.core.AccessibilityUtil
import app.core.AttrIds
import app.core.LayoutIds
import app.core.ThemeUtils
import app.core.AppLogger
import androidx.preference.PreferenceViewHolder
import app.core.StringIds
import app.core.ViewIds
import app.core.TipPopup
import com.coui.appcompat.preference.COUIPreference
import com.oplus.anim.EffectiveAnimationView
import com.oplus.mydevices.domain.entities.device.ConnectState

class BlueToothConnectStatePreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = AttrIds.preferenceStyle,
) : COUIPreference(context, attrs, defStyleAttr) {

    // === 成员变量 ===
    var mActionIV: ImageView? = null
    var mConnectET: TextView? = null
    var mConnectTV: TextView? = null
    /**
     * This callback receives the action clicks; while it is null, a click is only logged.
     */
    var mCallback: ActionCallback? = null
    var mConnectState: ConnectState? = ConnectState.DISCONNECTED
    var mConnectAnimationELV: EffectiveAnimationView? = null
    var mPopupWindow: TipPopup? = null
    var mIsPaired = false
    /**
     * The handler is bound to the main looper so that the delayed title reset runs on the UI
     * thread that owns the views.
     */
    val mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * This is true from showing connecting until the next connected or disconnecting handling,
     * or until the disconnected hint is reset.
     */
    var mAlreadyConnected = false // 是否处于连接中状态

    /**
     * Ends the disconnected hint: clears the flag and restores the plain disconnected title.
     */
    private val resetTitleTask = Runnable {
        mAlreadyConnected = false
        resetTitleText()
    }

    // === 回调接口定义 ===
    interface ActionCallback {
        fun onConnect()
        fun onDisconnect()
    }

    init {
        // 设置布局资源
        setLayoutResource(LayoutIds.bluetooth_connect_state_preference)
        mPopupWindow = TipPopup(context, 8).apply { setShowOnTouch(true) }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        AppLogger.logger.log(TAG, "onBindViewHolder")
        // initView runs first so dealWithConnectStatus finds the views; that call then overrides
        // the VISIBLE animation set in initView, leaving it shown only while CONNECTING.
        initView(holder)
        dealWithConnectStatus()
    }

    /**
     * 取消所有延时任务
     */
    fun cancelPendingCallbacks() {
        // Passing null removes every pending callback, including a queued title reset; in that
        // case mAlreadyConnected stays true and the hint stays on screen until the next state is
        // handled.
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 初始化UI组件和监听器
     */
    private fun initView(holder: PreferenceViewHolder) {
        mConnectTV = holder.findViewById(ViewIds.connect_state_title) as TextView
        mActionIV = holder.findViewById(ViewIds.action_icon) as ImageView
        mConnectET = (holder.findViewById(ViewIds.connect_action) as TextView).apply {
            // The listener is attached at every bind because the view found here can be a
            // different instance than last time.
            setOnClickListener { onActionClicked(it) }
        }
        AccessibilityUtil.applyAccessibility(mConnectET)

        mConnectAnimationELV =
            (holder.findViewById(ViewIds.connect_loading_animation) as EffectiveAnimationView).also {
                it.clearAnimation()
                it.visibility = View.VISIBLE
                it.setImageAssetsFolder(
                    if (ThemeUtils.isDarkMode(it.context)) ANIM_FOLDER_NIGHT else ANIM_FOLDER_NORMAL
                )
                // post starts the animation later on the view's UI queue, after this bind has
                // returned.
                it.post {
                    startLoadingAnimation(it)
                }
            }
    }

    /**
     * 设置回调监听器
     */
    fun setCallback(callback: ActionCallback) {
        mCallback = callback
    }

    /**
     * 更新连接状态
     */
    fun updateState(state: ConnectState?, isPaired: Boolean) {
        // A change in the paired flag alone also triggers a refresh, even when the state is the
        // same.
        if (mConnectState != state || mIsPaired != isPaired) {
            this.mConnectState = state
            this.mIsPaired = isPaired
            dealWithConnectStatus()
            notifyChanged()
        }
    }

    /**
     * 重置标题文本
     */
    private fun resetTitleText() {
        mConnectTV?.let {
            it.text = context.getString(StringIds.disconnected_title)
        }
    }

    /**
     * 根据连接状态更新UI显示
     */
    private fun dealWithConnectStatus() {
        AppLogger.logger.log(TAG, "dealWithConnectStatus mConnectState = $mConnectState")
        // The tip popup is dismissed for every state other than DISCOVERED, including null.
        if (mConnectState != ConnectState.DISCOVERED) {
            mPopupWindow?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        }
        // Before the first bind the views are null, so the state is only stored and gets applied
        // when the row is next bound.
        if (mActionIV == null || mConnectET == null || mConnectTV == null) {
            AppLogger.logger.log(TAG, "dealWithConnectStatus object is  null")
            return
        }
        when (mConnectState) {
            ConnectState.CONNECTING -> {
                showConnectingState()
            }

            ConnectState.CONNECTED -> {
                showConnectedState()
            }

            ConnectState.DISCONNECTED -> {
                showDisconnectedState()
            }

            ConnectState.DISCONNECTING -> {
                showDisconnectingState()
            }

            else -> {
                AppLogger.logger.log(TAG, "initView else")
            }
        }
    }

    /**
     * 处理操作按钮点击事件：执行连接或断开连接操作
     */
    private fun onActionClicked(v: View) {
        mCallback?.let {
            // DISCONNECTED or DISCONNECTING calls onConnect, and CONNECTED or CONNECTING calls
            // onDisconnect; DISCOVERED and null only log.
            when (mConnectState) {
                ConnectState.DISCONNECTED, ConnectState.DISCONNECTING -> {
                    it.onConnect()
                }

                ConnectState.CONNECTED, ConnectState.CONNECTING -> {
                    it.onDisconnect()
                }

                else -> {
                    AppLogger.logger.log(TAG, "initView else, mConnectState = $mConnectState")
                }
            }
        }
            ?: run {
                AppLogger.logger.log(TAG, "mCallback is null.")
            }
    }

    /**
     * 显示断开连接中的UI状态
     */
    fun showDisconnectingState() {
        mActionIV?.visibility = View.GONE
        mConnectTV?.let {
            it.text = context.getString(StringIds.disconnected_title)
        }
        mConnectET?.let {
            it.visibility = View.VISIBLE
            it.text = it.context.getString(StringIds.disconnected_action)
        }
        mConnectAnimationELV?.visibility = View.INVISIBLE
        // Passing through DISCONNECTING clears the flag, so a DISCONNECTED that follows shows the
        // plain title rather than the hint.
        mAlreadyConnected = false
    }

    /**
     * 显示已断开连接时的UI状态
     */
    fun showDisconnectedState() {
        mActionIV?.visibility = View.GONE
        mConnectTV?.let {
            it.text = context.getString(StringIds.disconnected_title)
        }
        mConnectET?.let {
            it.visibility = View.VISIBLE
            it.text = it.context.getString(StringIds.disconnected_action)
        }

        mConnectAnimationELV?.visibility = View.INVISIBLE

        // Only showConnectingState sets the flag, so a CONNECTING to DISCONNECTED change shows the
        // hint, and resetTitleTask restores the title 3000 ms later; because the flag stays true
        // until then, a rebind inside that window runs this branch again and restarts the 3 s.
        if (mAlreadyConnected) {
            mConnectTV?.let {
                it.text = context.getString(StringIds.disconnected_hint)
            }
            // Removing the task first keeps at most one reset pending, so repeated calls restart
            // the timer instead of queueing several resets.
            mHandler.removeCallbacks(resetTitleTask)
            mHandler.postDelayed(resetTitleTask, 3000L)
        }
    }

    /**
     * 显示已连接状态的UI
     */
    private fun showConnectedState() {
        mActionIV?.visibility = View.VISIBLE
        mConnectTV?.let {
            it.text = context.getString(StringIds.connected_title)
        }
        mConnectET?.let {
            it.visibility = View.VISIBLE
            it.text = it.context.getString(StringIds.connected_action)
        }
        mConnectAnimationELV?.visibility = View.INVISIBLE
        mAlreadyConnected = false
    }

    /**
     * 显示正在连接的UI
     */
    private fun showConnectingState() {
        mActionIV?.visibility = View.GONE
        mConnectTV?.let {
            it.text = context.getString(StringIds.connecting_title)
        }
        mConnectET?.let {
            // INVISIBLE keeps the action's space in the layout while the animation plays in its
            // place.
            it.visibility = View.INVISIBLE
        }
        mConnectAnimationELV?.visibility = View.VISIBLE
        // This flag arms the disconnected hint that showDisconnectedState checks.
        mAlreadyConnected = true
    }

    /**
     * 启动加载动画
     */
    private fun startLoadingAnimation(eav: EffectiveAnimationView) {
        // The JSON file follows dark mode in the same way as the image folder chosen in initView,
        // so the file and its images come from the same theme set.
        eav.setAnimation(
            if (ThemeUtils.isDarkMode(eav.context)) ANIM_PATH_NIGHT else ANIM_PATH_NORMAL
        )
        eav.playAnimation()
    }

    companion object {
        // === 常量定义 ===
        private const val TAG = "BlueToothConnectStatePreference"
        /**
         * Each dark-mode asset path or folder is paired with a normal one, and the choice between
         * them is made by ThemeUtils.isDarkMode at bind time.
         */
        private const val ANIM_PATH_NIGHT = "loading_night.json"
        private const val ANIM_PATH_NORMAL = "loading.json"
        private const val ANIM_FOLDER_NIGHT = "images_night"
        private const val ANIM_FOLDER_NORMAL = "images"
    }
}
