/*
 * Shows a bottom-sheet panel for a discovered headset. An outer panel fragment embeds a content
 * fragment that draws one screen per connection state (discovery, connecting, connected,
 * reconnected, timeout, pairing prompt, not-your-device) and handles its buttons. State lives in
 * an activity-scoped AirpodsDiscoveryViewModel shared by both fragments and the host activity, and
 * callbacks registered by the content fragment redraw through showCurrentState, which resets every
 * view first. Each screen either plays a video through AirPodsAnimationHelper or falls back to
 * static icons via onAnimationSkipped. Once a connection or reconnection completes,
 * isConnectionDone freezes the screen, and the connected screens close themselves after five
 * seconds.
 */
package com.oplus.mydevices.bluetooth.airpods

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.OnTouchListener
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.lifecycle.lifecycleScope
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.panel.COUIPanelFragment
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.DevicePropUtils
import com.heytap.mydevices.core.bluetooth.AirpodsBluetoothManager
import com.heytap.mydevices.core.bluetooth.AirpodsModelHelper
import com.heytap.mydevices.statistics.Statistics
import com.heytap.mydevices.statistics.guide.BlueStatistics
import com.oplus.mydevices.bluetooth.airpods.viewmodel.AirpodsDiscoveryViewModel
import com.oplus.mydevices.bluetooth.airpods.widget.AirpodsVideoAnimationView
import app.core.BackgroundRes
import app.core.BluetoothPermissionDialog
import app.core.ColorRes
import app.core.ComponentUtils
import app.core.DimenRes2
import app.core.DisplayHelper
import app.core.DrawableRes
import app.core.Logger2
import app.core.NavigationMode
import app.core.StringRes
import app.core.ThemeHelper
import app.core.UiIpcManager
import app.core.ViewIds
import app.core.LayoutIds5
import app.core.AddressMasker
import org.koin.android.ext.android.inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * AirPods 发现对话框 Fragment
 *
 * 显示在 BottomSheet UI 中，负责展示 AirPods 状态
 */
class AirPodsDialogFragment : COUIPanelFragment() {

    companion object {
        /**
         * Formats the view model's identity hash for the log, e.g. 255 becomes "ff", so log lines
         * from both fragments can be matched to one shared instance.
         */
        private const val HEXADECIMAL_RADIX = 16
        private const val TAG = "ApDialogFragment"
    }

    // 是否为声音共享弹窗
    private var isAudioSharingDialog = false

    // 是否只显示回连 UI
    private var justShowBackLink = false

    // Content Fragment（内嵌）
    private var airPodsDialogContentFragment: AirPodsDialogContentFragment? = null

    // 使用 activityViewModels 在 Fragment 和 Activity 之间共享同一个 ViewModel
    private val viewModel: AirpodsDiscoveryViewModel by activityViewModels()

    /**
     * Panel setup hook from the base class. It logs the shared view model's identity and embeds a
     * fresh content fragment, so every call replaces the one embedded before.
     */
    override fun initView(view: View) {
        super.initView(view)
        // 打印 ViewModel 实例的标识
        Logger2.infoWithTag(TAG, "AirpodsDiscoveryViewModel. ${System.identityHashCode(viewModel).toString(HEXADECIMAL_RADIX)}")
        initContentView()
    }

    /**
     * 初始化内容Fragment（嵌入到当前Fragment中）
     */
    private fun initContentView() {
        // Stores the sharing flag as the is_audio_sharing_dialog argument and keeps a reference,
        // which onShow, showBackLink and showCurrentState forward into. Because replace is used,
        // at most one content fragment sits in the base panel's content container.
        Logger2.infoWithTag(TAG, "initContentView.")
        val fragment = AirPodsDialogContentFragment()
        val bundle = Bundle()
        bundle.putBoolean("is_audio_sharing_dialog", isAudioSharingDialog)
        fragment.arguments = bundle
        this.airPodsDialogContentFragment = fragment
        // commit() is asynchronous and the child attaches on a later main-loop pass. A forward
        // call made before then reaches a fragment whose isAdded is still false, and that call
        // returns without drawing.
        childFragmentManager.beginTransaction()
            .replace(contentResId, fragment)
            .commit()
    }

    /**
     * 当面板显示在第一位时的回调
     * 根据 justShowBackLink 标志来决定显示哪个 UI
     */
    override fun onShow(isShowOnFirstPanel: Boolean?) {
        super.onShow(isShowOnFirstPanel)
        val justShow = justShowBackLink
        Logger2.infoWithTag(TAG, "isShowOnFirstPanel . $isShowOnFirstPanel justShowBackLink $justShow")
        // The flag is read here rather than passed in. A showBackLink call that arrived before the
        // panel was shown therefore still routes this display to the reconnected screen. Otherwise
        // the content fragment draws whatever state the view model holds.
        if (justShowBackLink) {
            showBackLink()
        } else {
            showCurrentState()
        }
    }

    /**
     * 显示回连 UI（第二次触发）
     */
    fun showBackLink() {
        // The flag is set before the validity check. Even when this fragment is not attached yet,
        // the request is remembered, and the next onShow draws the reconnected screen instead of
        // the current state.
        justShowBackLink = true
        if (!checkFragmentValid()) return
        Logger2.infoWithTag(TAG, " showBackLink")
        // 通知 content fragment 刷新 UI
        airPodsDialogContentFragment?.reshowBackLink(justShowBackLink)
    }

    /**
     * Returns false when this panel is not attached or has no context, and callers then skip
     * forwarding to the content fragment.
     */
    private fun checkFragmentValid(): Boolean {
        if (!isAdded || context == null) {
            Logger2.infoWithTag(TAG, " not add or context null !")
            return false
        }
        return true
    }

    /**
     * 显示当前状态 UI
     */
    fun showCurrentState() {
        // Forwards the call; the content fragment applies its own attachment check and the
        // isConnectionDone gate.
        if (!checkFragmentValid()) return
        airPodsDialogContentFragment?.showCurrentState()
    }

    /**
     * 内部 Fragment，负责所有UI显示逻辑
     */
    class AirPodsDialogContentFragment : Fragment(), AirPodsAnimationHelper.PlaybackListener {

        /**
         * BOTTOMSHEET_AUTO_CLOSE_CONNECTED_DELAY is in milliseconds. With 5000, the connected and
         * reconnected screens close five seconds after being shown, unless the view is destroyed
         * first.
         */
        companion object {
            // 连接成功后自动关闭的延迟
            private const val BOTTOMSHEET_AUTO_CLOSE_CONNECTED_DELAY = 5000L

            // 首次配对上报结果
            private const val MESSAGE_STATUS_SUCCESS = 1
            /**
             * Sent as the result field of the first-pair event: success on the connected screen,
             * failed on timeout, and cancel when the title is tapped during discovery.
             */
            private const val MESSAGE_STATUS_FAILED = -1
            private const val MESSAGE_STATUS_CANCEL = 2

            // 开盖上报结果
            private const val MESSAGE_OPEN_LID_RESULT_DISMISS = 1
            /**
             * Sent as the result field of the open-lid event: dismiss from the auto-close timer,
             * used-on-other-device from Done, and setting-tip from the settings button on the
             * reconnected screen.
             */
            private const val MESSAGE_OPEN_LID_RESULT_USED_ON_OTHER_DEVICE = 2
            private const val MESSAGE_OPEN_LID_RESULT_SETTING_TIP = 4
        }

        /**
         * Same activity-scoped instance as the outer panel's, so the listeners set here and the
         * state read by both fragments refer to one view model.
         */
        private val viewModel: AirpodsDiscoveryViewModel by activityViewModels()

        /**
         * Resolved lazily from the dependency-injection container on first access; only
         * onCloseButtonClick uses it.
         */
        private val ipcManager: UiIpcManager by inject()
        /**
         * Statistics proxy, built on first use by logFirstPair or logOpenLid.
         */
        val blueStatistics by lazy { Statistics.create(BlueStatistics::class.java) }

        // 开盖动画相关
        private var animationView: AirpodsVideoAnimationView? = null
        /**
         * Created in onViewCreated only when the layout has an animation view. Every use goes
         * through ?., so without a helper showState falls back to static icons.
         */
        private var animationHelper: AirPodsAnimationHelper? = null

        /**
         * Filled by bindView. They are nullable because a layout may lack any of them, and every
         * access is null-checked.
         */
        private var titleText: TextView? = null
        private var leftBudIcon: ImageView? = null
        private var rightBudIcon: ImageView? = null
        private var caseIcon: ImageView? = null
        private var stateIcon: ImageView? = null
        private var statusIcon: ImageView? = null
        /**
         * A single battery row, used instead of the left, right and case rows when isAirpodsMax is
         * true.
         */
        private var maxBatteryGroup: View? = null
        private var maxBatteryIcon: ImageView? = null
        private var leftBatteryGroup: View? = null
        private var rightBatteryGroup: View? = null
        private var caseBatteryGroup: View? = null
        private var maxBatteryProgress: ProgressBar? = null
        private var maxBatteryText: TextView? = null
        private var maxBatteryIndicator: View? = null
        private var statusText: TextView? = null
        private var actionButton: COUIButton? = null
        private var primaryButton: COUIButton? = null

        /**
         * Container whose margins are changed by adjustBottomMargin and setHorizontalMargin.
         */
        private var batteryContainer: LinearLayout? = null

        /**
         * Each trio is looked up inside its own battery group, because all groups reuse the same
         * child ids.
         */
        private var leftProgress: ProgressBar? = null
        private var leftText: TextView? = null
        private var leftIndicator: View? = null
        private var rightProgress: ProgressBar? = null
        private var rightText: TextView? = null
        private var rightIndicator: View? = null
        private var caseProgress: ProgressBar? = null
        private var caseText: TextView? = null
        private var caseIndicator: View? = null

        private var permissionDialog: AlertDialog? = null
        /**
         * At most one auto-close is pending: scheduleAutoDismiss cancels the previous job before
         * starting a new one, and onDestroyView cancels it.
         */
        private var autoDismissJob: Job? = null

        /**
         * Set by reshowBackLink. It makes onAnimationSkipped draw connected icons for states it
         * would otherwise draw as disconnected.
         */
        private var showBackLinkOnly = false

        /**
         * While true, showCurrentState returns early for every state. It is set after a
         * STATE_CONNECTED callback, by reshowBackLink and on sharing failure, and is never reset
         * in this class.
         */
        private var isConnectionDone = false //如果已经连接上，就不再响应ui的变化

        // 进入页面时的起始时间
        private var startTimeMillis: Long = 0

        // 点击发现卡片进行连接的时间
        private var connectStartMillis: Long = 0

        // 当前页面是否在发现状态
        private var isDiscoveryState = false

        // 当前设备是否为 AirPods Max
        private val isAirpodsMax: Boolean
            get() = AirpodsModelHelper.isAirpodsMax(viewModel.getDeviceModel())

        /**
         * Records the page entry time, which is the start of the open-lid and cancel durations,
         * then picks a layout. Portrait orientation, tablets and large screens all get the
         * portrait layout, so only a phone-sized screen in landscape gets the landscape one.
         */
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            startTimeMillis = System.currentTimeMillis()
            Logger2.infoWithTag(TAG, "onCreateView")
            val layoutId: Int = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                || DevicePropUtils.isTabletDevice() || DisplayHelper.isLargeScreen()) {
                LayoutIds5.portrait  // 竖屏
            } else {
                LayoutIds5.landscape  // 横屏
            }
            return inflater.inflate(layoutId, container, false)
        }

        /**
         * Closes the shared permission dialog and the local one along with the fragment.
         * onDestroyView has already stopped the timer and the animation tasks.
         */
        override fun onDestroy() {
            super.onDestroy()
            Logger2.infoWithTag(TAG, "onDestroy")
            BluetoothPermissionDialog.getInstance().dismissIfShowing()
            permissionDialog?.dismiss()
        }

        /**
         * Runs when the view is torn down, before onDestroy. It stops the pending auto-close and
         * the helper's queued tasks once the views are gone.
         */
        override fun onDestroyView() {
            super.onDestroyView()
            cancelAutoDismiss()
            animationHelper?.cancelPendingTasks()
        }

        /**
         * Order matters here. bindView fills the fields that registerListeners, adjustBottomMargin
         * and the animation helper rely on; running those first would find null views and skip
         * their work.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            Logger2.infoWithTag(TAG, " onViewCreated ")
            //首先绑定 View
            bindView(view)
            registerListeners()
            ThemeHelper.getInstance().applyToActivity(activity)
            //设置底部栏位移
            adjustBottomMargin()

            // 初始化动画 Helper
            animationView?.let {
                // The helper gets this fragment as its PlaybackListener, so it can call back
                // onAnimationSkipped, showDiscoveryIcons and getConfiguration2.
                animationHelper = AirPodsAnimationHelper(requireContext(), it, viewModel, this)
            }
        }

        /**
         * 显示当前状态 UI
         */
        fun showCurrentState() {
            if (!isAdded || context == null) {
                Logger2.infoWithTag(TAG, " not add or context null !")
                return
            }
            // Every redraw ends here: both the outer panel and the connection-state callback call
            // this. The state is always read from the view model.
            val state = viewModel.getCurrentState()
            Logger2.infoWithTag(TAG, "showCurrentState. $state")
            // 连接或回连完成后不再响应状态变化
            if (isConnectionDone) {
                Logger2.infoWithTag(TAG, "Once the connection is complete or the reconnection is complete, there will be no further response.")
                return
            }
            // A state string not listed here matches no branch and leaves the screen unchanged.
            when (state) {
                "STATE_DISCOVERY" -> showDiscovery()
                "STATE_CONNECTING" -> showConnecting()

                "STATE_CONNECTED" -> showConnectedState()
                "STATE_CONNECTED_BACKLINK" -> showConnectedBackLink()
                "STATE_CONNECTED_TIMEOUT" -> showConnectTimeout()

                "STATE_PRESS_PAIRINT_BUTTON" -> showPairingPrompt()
                "STATE_NOT_YOUR_DEVICE" -> showNotYourDevice()
            }
        }

        /**
         * Works when no job is pending because of ?.; clearing the field drops the reference to
         * the cancelled job.
         */
        private fun cancelAutoDismiss() {
            autoDismissJob?.cancel()
            autoDismissJob = null
        }

        /**
         * 重置所有视图
         */
        private fun resetViews() {
            // Every screen starts from this baseline. INVISIBLE keeps icons, battery rows and
            // buttons occupying their space, so positions don't shift between states.
            titleText?.visibility = VISIBLE
            for (view in listOf(
                leftBudIcon, rightBudIcon, caseIcon, statusIcon,
                leftBatteryGroup, rightBatteryGroup, caseBatteryGroup,
                statusText, actionButton,
                leftProgress, leftText, leftIndicator,
                rightProgress, rightText, rightIndicator,
                caseProgress, maxBatteryIcon, maxBatteryProgress, maxBatteryText, maxBatteryIndicator,
                caseText, caseIndicator
            )) {
                view?.visibility = INVISIBLE
            }
            // These three take no space until a screen shows them. The margin reset below undoes
            // the wider margin that the reconnected screen sets.
            for (view in listOf(maxBatteryGroup, primaryButton, stateIcon)) {
                view?.visibility = GONE
            }
            setHorizontalMargin(DimenRes2.defaultHorizontalMargin)
        }

        /**
         * discovery
         */
        private fun showDiscovery() {
            // Marks that this visit began in discovery, which makes a later connected or timeout
            // screen report a first-pair result. The reconnected screen clears the flag.
            Logger2.infoWithTag(TAG, "discovery AP start")
            isDiscoveryState = true
            resetViews()
            showState("STATE_DISCOVERY")
        }

        /**
         * connecting
         */
        private fun showConnecting() {
            // Only the status text is set here; the icons or video come from showState.
            Logger2.infoWithTag(TAG, "connecting AP start")
            resetViews()
            showState("STATE_CONNECTING")

            statusText?.apply {
                visibility = VISIBLE
                setText(StringRes.connecting)
            }
        }

        /**
         * connected
         */
        private fun showConnectedState() {
            // Reached from showCurrentState, and also directly from onSharingSuccess when this
            // phone started sharing, which bypasses the isConnectionDone gate. A first-pair result
            // is logged only when the visit began in discovery, timed from the last connect tap.
            Logger2.infoWithTag(TAG, "connected AP start")
            // Without a context the drawable and name lookups below cannot run, so the screen is
            // left as it was.
            val context = getContext() ?: return

            if (isDiscoveryState) {
                logFirstPair(MESSAGE_STATUS_SUCCESS, connectStartMillis)
            }
            resetViews()

            // Starts the five-second auto-close; a later call replaces this timer.
            scheduleAutoDismiss(BOTTOMSHEET_AUTO_CLOSE_CONNECTED_DELAY)
            Logger2.infoWithTag(TAG, " connectedAp ")
            statusText?.visibility = View.VISIBLE
            actionButton?.visibility = View.VISIBLE
            // From here the user can cancel the sheet.
            setBottomSheetCancelable()
            actionButton?.background = ContextCompat.getDrawable(context, BackgroundRes.actionButtonBackground)

            // In sharing mode there is no video or earbud icons. The animation view is hidden, a
            // check mark sized for tablet or phone replaces them, and Done only closes the dialog.
            // Otherwise showState draws icons or the connected video, and the button opens
            // settings once the Bluetooth and permission checks pass.
            if (viewModel.isAudioSharingMode()) {
                // 声音共享模式下显示完成图标
                actionButton?.setText(StringRes.done)
                actionButton?.setOnClickListener { onCancelClick() }
                animationView?.visibility = View.INVISIBLE
                stateIcon?.visibility = View.VISIBLE
                stateIcon?.setImageResource(if (DevicePropUtils.isTabletDevice()) DrawableRes.checkTablet else DrawableRes.check)
                statusText?.setText(StringRes.sharingConnected)
            } else {
                showState("STATE_CONNECTED")
                actionButton?.setOnClickListener { onSettingsClick() }
                actionButton?.setText(StringRes.settings)
                statusText?.apply {
                    // The device-connected string is a format pattern filled with the device name
                    // from the view model.
                    text = String.format(resources.getString(StringRes.deviceConnected), viewModel.getDeviceName(context))
                }
            }
        }

        /**
         * connected backlink
         */
        private fun showConnectedBackLink() {
            // Reconnection screen. Clearing isDiscoveryState stops later screens from reporting a
            // first-pair result for this visit. Battery levels come through the listener whenever
            // the view model delivers them, and updateBatteryInfo returns early if the fragment
            // has been detached by then.
            Logger2.infoWithTag(TAG, "connectedBackLinkAp start")
            isDiscoveryState = false
            resetViews()
            scheduleAutoDismiss(BOTTOMSHEET_AUTO_CLOSE_CONNECTED_DELAY)
            viewModel.requestBatteryInfo(object : AirpodsDiscoveryViewModel.BatteryInfoListener {
                override fun onBatteryInfo(batteryArray: IntArray) {
                    updateBatteryFromArray(batteryArray)
                }
            })
            // The title doubles as the close control and is hidden on this screen.
            titleText?.visibility = INVISIBLE
            statusText?.visibility = VISIBLE
            actionButton?.visibility = VISIBLE
            primaryButton?.visibility = VISIBLE
            showState("STATE_CONNECTED_BACKLINK")
            primaryButton?.setText(StringRes.settings)
            actionButton?.setText(StringRes.done)
            val deviceName = viewModel.getDeviceName(context)
            // The name is masked before logging; a null name is logged as "null".
            Logger2.infoWithTag(TAG, "connectedBackLinkAp " + deviceName?.let { AddressMasker.mask(it) })
            statusText?.text = String.format(resources.getString(StringRes.deviceConnected), deviceName)
            // Wider side margins for the battery rows on this screen; the next resetViews restores
            // the default.
            setHorizontalMargin(DimenRes2.backLinkHorizontalMargin)
            setBottomSheetCancelable()
            // The primary button, labelled settings, logs the setting-tip result and opens
            // settings after the checks pass. Done logs used-on-other-device and closes the
            // dialog.
            primaryButton?.setOnClickListener(View.OnClickListener { v: View? -> onRetryPermissionClick() })
            actionButton?.setOnClickListener(View.OnClickListener { v: View? -> onBackLinkClick() })
        }

        /**
         * connected timeout
         */
        private fun showConnectTimeout() {
            // Reports a failed first pair when the visit began in discovery and hides the
            // animation view. It then offers Close in sharing mode and Retry otherwise.
            Logger2.infoWithTag(TAG, "connectTimeout start")
            val context = getContext() ?: return
            if (isDiscoveryState) {
                logFirstPair(MESSAGE_STATUS_FAILED, connectStartMillis)
            }
            resetViews()
            showState("STATE_CONNECTED_TIMEOUT")
            animationView?.visibility = INVISIBLE
            statusText?.apply {
                visibility = VISIBLE
                setText(StringRes.pairingFailed)
            }
            actionButton?.apply{
                background = ContextCompat.getDrawable(context, BackgroundRes.actionButtonBackground)
            }
            actionButton?.apply {
                visibility = VISIBLE
                if (viewModel.isAudioSharingMode()) {
                    setText(StringRes.close)
                    setOnClickListener { onCloseClick() }
                } else {
                    setText(StringRes.retry)
                    setOnClickListener { onRetryClick() }
                }
            }
        }

        /**
         * not your device
         */
        private fun showNotYourDevice() {
            // A non-empty model is inserted into the message, while a null or empty model picks
            // the generic text. Connect moves to the pairing prompt once the checks pass.
            resetViews()
            actionButton?.visibility = VISIBLE
            showState("STATE_NOT_YOUR_DEVICE")
            val model = viewModel.getDeviceModel()
            statusText?.apply {
                visibility = VISIBLE
                text = if (!TextUtils.isEmpty(model)) {
                    getString(StringRes.notYourDeviceWithModel, model)
                } else {
                    getString(StringRes.notYourDevice)
                }
            }
            actionButton?.apply {
                setText(StringRes.connect)
                setOnClickListener { onNotYourDeviceClick() }
            }
        }

        /**
         * primary button click event
         */
        private fun onRetryClick() {
            // Once the checks pass, the screen switches to connecting even if startConnect threw,
            // because the exception is only logged. If the checks fail, nothing changes on screen.
            if (checkBluetoothAndPermission()) {
                try {
                    viewModel.startConnect()
                } catch (e: Exception) {
                    Logger2.errorWithTag(TAG, "startConnect error: " + e.message, e)
                }
                showConnecting()
            }
        }

        /**
         * dismiss Dialog click
         */
        private fun onCloseClick() {
            // Closes through the host activity. If the host is another type or the fragment is
            // detached, the cast yields null and nothing happens.
            val activity = getActivity() as? AirpodsDiscoveryActivity
            activity?.dismissDialog()
        }

        /**
         * star pairing prompt
         */
        private fun showPairingPrompt() {
            // AirpodsModelHelper.useAlternatePairingHint picks one of two hint texts for the
            // current model.
            resetViews()
            showState("STATE_PRESS_PAIRINT_BUTTON")
            statusText?.apply {
                visibility = VISIBLE
                setText(if (AirpodsModelHelper.useAlternatePairingHint(viewModel.getDeviceModel())) StringRes.pairingHintAlt else StringRes.pairingHint)
            }
        }

        /**
         * Same as onCloseClick; used by Done in sharing mode.
         */
        private fun onCancelClick() {
            val activity = getActivity() as? AirpodsDiscoveryActivity
            activity?.dismissDialog()
        }

        private fun onSettingsClick() {
            if (checkBluetoothAndPermission()) {
                openAirpodsSettings()
            }
        }

        /**
         * Bound to the settings button on the reconnected screen. The setting-tip result is logged
         * only when the checks pass, so a blocked tap reports nothing.
         */
        private fun onRetryPermissionClick() {
            if (checkBluetoothAndPermission()) {
                logOpenLid(MESSAGE_OPEN_LID_RESULT_SETTING_TIP)
                openAirpodsSettings()
            }
        }

        /**
         * backlink button click event
         */
        private fun onBackLinkClick() {
            // Logs the result first, then closes the dialog.
            logOpenLid(MESSAGE_OPEN_LID_RESULT_USED_ON_OTHER_DEVICE)
            val activity = getActivity() as? AirpodsDiscoveryActivity
            activity?.dismissDialog()
        }

        /**
         * The device was not found click event
         */
        private fun onNotYourDeviceClick() {
            // Only changes the screen to the pairing prompt; no connection is started here.
            if (checkBluetoothAndPermission()) {
                showPairingPrompt()
            }
        }

        /**
         * 声音共享模式下的共享按钮点击
         */
        private fun onShareClick() {
            // The connecting screen is drawn before the sharing request starts. The outcome
            // returns through the sharing-status listener set in registerListeners.
            showConnecting()
            viewModel.startAudioSharing()
        }

        /**
         * 打开 AirPods 设置页并关闭弹窗
         */
        private fun openAirpodsSettings() {
            // Does nothing when the view model has no connected device, and the dialog then stays
            // open. The implicit intent carries only an action and the device, and the dialog
            // closes after the start attempt, whatever its outcome.
            val device = viewModel.getConnectedDevice()
            if (device != null) {
                val intent = Intent()
                intent.action = "com.oplus.mydevices.AIRPODS_SETTING"
                intent.putExtra("device", device)
                val activity = getActivity()
                if (activity != null) {
                    ComponentUtils.startActivitySafely(activity, intent)
                }
                (getActivity() as? AirpodsDiscoveryActivity)?.dismissDialog()
            }
        }

        /**
         * Apply margin
         */
        private fun adjustBottomMargin() {
            // Adds the navigation-bar offset to the container's existing bottom margin, so the
            // layout's own margin is kept. For example, 16 px plus 24 px becomes 40. onViewCreated
            // runs once per inflated view, so the offset is added once per view.
            val context = requireContext()
            if (NavigationMode.isNavigationMode(context)){
                Logger2.infoWithTag(TAG , "is in navigation_mode state , add bottom margin ")
                // Only MarginLayoutParams carry margins; other parent types leave the layout
                // untouched.
                val params = batteryContainer?.layoutParams as? ViewGroup.MarginLayoutParams
                if (params != null) {
                    val dp = resources.getDimensionPixelOffset(DimenRes2.navigationBottomMargin)
                    params.bottomMargin  += dp
                    batteryContainer?.layoutParams = params
                }
            }
        }

        /**
         * 检查蓝牙和权限状态
         * @return true 如果蓝牙和权限都可用，false 否则
         */
        private fun checkBluetoothAndPermission(): Boolean {
            // A disabled adapter only logs and returns false, with no prompt. Missing permission
            // launches the system request and also returns false, so the tapped action does not
            // run now. If the user then grants permission, the launcher callback starts a
            // connection itself rather than repeating the tapped action.
            if (!viewModel.isBluetoothEnabled()) {
                Logger2.warnWithTag(TAG, " bluetooth disable !")
                return false
            }

            if (!viewModel.hasBluetoothPermission()) {
                Logger2.warnWithTag(TAG, " permission disable !")
                requestBluetoothPermissions()
                return false
            }

            return true
        }

        /**
         * 权限请求启动器
         */
        private val permissionLauncher = registerForActivityResult(
            RequestMultiplePermissions()) { permissions: Map<String, Boolean>? ->
            if (!viewModel.hasBluetoothPermission()) {
                // Registered as a property initializer, so it exists before the fragment reaches
                // STARTED, as the activity-result API requires. The result map is not read;
                // permission is re-checked through the view model. If permission is still missing,
                // the shared explanation dialog is shown. Once granted, the connect time is
                // recorded and a connection starts.
                showPermissionDialog(PermissionCallback(this))
            } else {
                Logger2.debugWithTag(TAG, "all permission grant!")
                setConnectStartTime(System.currentTimeMillis())
                try {
                    viewModel.startConnect()
                } catch (e: Exception) {
                    Logger2.errorWithTag(TAG, "startConnect error: " + e.message, e)
                }
            }
        }

        /**
         * 请求蓝牙权限
         */
        private fun requestBluetoothPermissions() {
            // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are requested together as runtime permissions.
            // launch can throw, for example when no activity handles the request; the error is
            // only logged, and the user sees no prompt.
            try {
                val permissions = arrayOf<String>(
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN
                )

                permissionLauncher.launch(permissions)
            } catch (e: Exception) {
                Logger2.errorWithTag(TAG, "Failed to launch permission request: " + e.message, e)
            }
        }

        /**
         * 权限回调，用于从 PermissionDialog 更新 Fragment 状态
         */
        class PermissionCallback(private val fragment: AirPodsDialogContentFragment) : BluetoothPermissionDialog.PermissionDialogCallback {
            /**
             * A nested class that holds the fragment explicitly; Kotlin lets it read the
             * fragment's private viewModel. Positive records the connect time and starts
             * connecting, while negative and dismiss only log and leave the screen unchanged.
             */
            override fun onPositive() {
                Logger2.debugWithTag(TAG, "onPermissionGranted")
                fragment.setConnectStartTime(System.currentTimeMillis())
                try {
                    // 重新触发连接
                    fragment.viewModel.startConnect()
                } catch (e: Exception) {
                    Logger2.errorWithTag(TAG, "startConnect error: " + e.message, e)
                }
            }

            override fun onNegative() {
                Logger2.debugWithTag(TAG, "onPermissionDenied finish")
            }

            override fun onDismiss() {
                Logger2.debugWithTag(TAG, "onDialogDismissed finish")
            }
        }

        /**
         * Shows the permission dialog using BluetoothPermissionDialog.
         *
         * @param callback Callback for permission dialog events (positive/negative/dismiss)
         */
        private fun showPermissionDialog(callback: BluetoothPermissionDialog.PermissionDialogCallback) {
            // The dialog is a process-wide instance shown with the application context and the
            // current activity; without an activity nothing is shown. onDestroy dismisses it if it
            // is still showing.
            Logger2.infoWithTag(TAG, "showOpenPermissionDialogWithCallback")
            val activity = getActivity()
            if (activity != null) {
                BluetoothPermissionDialog.getInstance().showOpenPermissionDialog(
                    BaseApplication.getAppContext(), activity, callback
                )
            }
        }

        /**
         * 显示已连接图标
         */
        private fun showConnectedIcons() {
            // Shows the left, right and case images, using the alternate drawables for models
            // flagged by AirpodsModelHelper.useAlternateIcons.
            val useAlternateIcons = AirpodsModelHelper.useAlternateIcons(viewModel.getDeviceModel())
            leftBudIcon?.let{
                it.visibility = VISIBLE
                it.setImageResource(if (useAlternateIcons) DrawableRes.leftBudAlt else DrawableRes.leftBud)
            }

            rightBudIcon?.let{
                it.visibility = VISIBLE
                it.setImageResource(if (useAlternateIcons) DrawableRes.rightBudAlt else DrawableRes.rightBud)
            }
            caseIcon?.let{
                it.visibility = VISIBLE
                it.setImageResource(if (useAlternateIcons) DrawableRes.caseAlt else DrawableRes.caseDefault)
            }
        }

        /**
         * 更新电池显示
         */
        private fun updateBatteryInfo(battery: IntArray) {
            // Needs at least six entries. Entries 0 to 2 are the left, right and case levels, and
            // 3 to 5 toggle each charging indicator; a shorter array or a detached fragment is
            // ignored. For example, [80, 60, 100, 1, 0, 0] shows 80, 60 and 100 with only the left
            // indicator visible. Any exception, such as a short flags array, is logged.
            try {
                if (!isAdded || context == null) {
                    return
                }
                if (battery.size < 6) {
                    return
                }

                val left = battery[0]
                val right = battery[1]
                val caseBattery = battery[2]
                val leftCharging = battery[3]
                val rightCharging = battery[4]
                val caseCharging = battery[5]
                // Tint flags come from the helper, reordered for the model; indexes 0 to 2 follow
                // left, right and case.
                val reorderedChargingStatus = AirpodsModelHelper.getBatteryLevelFlags(viewModel.getDeviceModel(), battery)

                // The max model fills its single row from the left slot and the first flags, and
                // its group is GONE unless isMaxBatteryValid holds. Each earbud and case group is
                // likewise GONE unless its own check passes, yet its row contents are still
                // written.
                if (isAirpodsMax) {
                    // AirPods Max 仅更新一组电池信息
                    maxBatteryGroup?.visibility = if (AirpodsModelHelper.isMaxBatteryValid(battery)) VISIBLE else GONE
                    maxBatteryIcon?.visibility = VISIBLE

                    updateBatteryRow(
                        maxBatteryProgress, maxBatteryText, maxBatteryIndicator,
                        left, leftCharging, reorderedChargingStatus[0]
                    )
                } else {
                    // 普通 AirPods 更新左耳、右耳和充电盒
                    leftBatteryGroup?.visibility = if (AirpodsModelHelper.isLeftEarbudReady(battery)) VISIBLE else GONE
                    rightBatteryGroup?.visibility = if (AirpodsModelHelper.isRightEarbudReady(battery)) VISIBLE else GONE
                    caseBatteryGroup?.visibility = if (AirpodsModelHelper.isCaseBatteryValid(battery)) VISIBLE else GONE

                    updateBatteryRow(
                        leftProgress, leftText, leftIndicator,
                        left, leftCharging, reorderedChargingStatus[0]
                    )
                    updateBatteryRow(
                        rightProgress, rightText, rightIndicator,
                        right, rightCharging, reorderedChargingStatus[1]
                    )
                    updateBatteryRow(
                        caseProgress, caseText, caseIndicator,
                        caseBattery, caseCharging, reorderedChargingStatus[2]
                    )
                }
            } catch (e: Exception) {
                Logger2.warnTagged(TAG, "updateBatteryInfo error: ${e.message}", e)
            }
        }

        /**
         * 处理触摸效果（缩放动画）
         */
        private fun onButtonTouch(v: View, event: MotionEvent): Boolean {
            // A press shrinks the button to 95% in 50 ms, and release or cancel restores it in 100
            // ms. Returning false leaves the event unconsumed, so the normal click still fires.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // 按下：轻微缩小
                    v.animate()
                        .scaleX(0.95f)
                        .scaleY(0.95f)
                        .setDuration(50)
                        .start()
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // 抬起/取消：恢复原样
                    v.animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(100)
                        .start()
                }
            }
            // 返回 false，让点击事件继续传递
            return false
        }

        /**
         * 重新显示回连 UI
         */
        fun reshowBackLink(justShowBackLink: Boolean) {
            // Called by the outer panel on a repeat trigger. isConnectionDone is set first, so
            // later connection callbacks cannot redraw over this screen. showBackLinkOnly and the
            // helper's animating flag are set before showConnectedBackLink, so showState and
            // onAnimationSkipped see them.
            Logger2.debugWithTag(TAG, "the second showBackLink ")
            if (!isAdded || context == null) {
                Logger2.infoWithTag(TAG, " not add or context null !")
                return
            }
            //设置状态为 连接成功
            setConnectionDone(true)
            showBackLinkOnly = justShowBackLink
            animationHelper?.setAnimating(justShowBackLink)
            showConnectedBackLink()
        }

        /**
         * 根据状态显示图标或播放动画
         */
        private fun showState(currentState: String) {
            // Max models never play video: the animation view is hidden, and only discovery adds
            // the name and buttons. Other models play video only when a helper exists, reports the
            // resource available and memory is not low. Not-your-device and timeout always use
            // static images.
            if (isAirpodsMax) {
                maxBatteryIcon?.visibility = VISIBLE
                if(currentState == "STATE_DISCOVERY"){
                    showDiscoveryIcons()
                }
                animationView?.visibility = INVISIBLE
            } else {
                Logger2.infoWithTag(TAG, "showAirpodsOrMax (not airpodsMax) start, resource is exists: " + animationHelper?.shouldShowAnimation() + "currentState: " + currentState)
                // 检查是否可以播放动画（低内存时不播放）
                val canPlayAnimation = animationHelper?.shouldShowAnimation()==true
                if (!canPlayAnimation || animationHelper?.getLowMemory() == true) {
                    onAnimationSkipped(currentState)
                } else {
                    if (currentState == "STATE_NOT_YOUR_DEVICE" || currentState == "STATE_CONNECTED_TIMEOUT") {
                        onAnimationSkipped(currentState)
                    }else{
                        // 隐藏状态图标并播放动画
                        statusIcon?.visibility = GONE
                        playAnimation(currentState)//播放动画
                    }
                }
            }
        }

        /**
         * 播放开盖动画
         * @param currentState 当前状态（用于决定动画类型）
         */
        private fun playAnimation(currentState: String) {
            animationHelper?.playApVideo(currentState)
        }

        /**
         * Static fallback, also reachable from the helper. Connected states get connected icons,
         * and discovery gets the disconnected icon plus name and buttons. In reconnection-only
         * mode, any other state gets connected icons; otherwise STATE_UNKNOW gets nothing and the
         * rest, such as connecting, get only the disconnected icon.
         */
        override fun onAnimationSkipped(currentState: String) {
            when (currentState) {
                "STATE_CONNECTED", "STATE_CONNECTED_BACKLINK" -> {
                    showConnectedIcons()
                }

                "STATE_DISCOVERY" -> showDisconnectedState(true)

                else -> {
                    // 仅显示回连时直接显示已连接图标
                    if (showBackLinkOnly) {
                        showConnectedIcons()
                    } else if (currentState != "STATE_UNKNOW") {
                        showDisconnectedState(false)
                    }
                }
            }
        }

        /**
         * 显示发现状态的设备名称和按钮
         */
        override fun showDiscoveryIcons() {
            // In sharing mode there are two buttons: the primary one turns sharing off and
            // connects as a regular device, and the action one starts audio sharing. Otherwise the
            // single action button connects. Both connect paths run the checks and record
            // connectStartMillis first, so a later connected or timeout screen times the first
            // pair from that tap.
            val context = getContext() ?: return
            statusText?.visibility = VISIBLE
            val deviceName = viewModel.getDeviceName(context)
            val model = viewModel.getDeviceModel()
            Logger2.infoWithTag(TAG, "discovery AP " + deviceName?.let { AddressMasker.mask(it) } + " " + model?.let { AddressMasker.mask(it) })
            statusText?.text = deviceName
            actionButton?.visibility = VISIBLE
            if (viewModel.isAudioSharingMode()) {
                primaryButton?.setText(StringRes.connectDevice)
                primaryButton?.setOnClickListener {
                    if (checkBluetoothAndPermission()) {
                        setConnectStartTime(System.currentTimeMillis())
                        try {
                            viewModel.setAudioSharing(false)
                            viewModel.startConnect()
                        } catch (e: Exception) {
                            Logger2.errorWithTag(TAG, "startConnect error: " + e.message, e)
                        }
                    }
                }
                primaryButton?.background = ContextCompat.getDrawable(context, BackgroundRes.primaryButtonBackground)
                primaryButton?.visibility = VISIBLE
                actionButton?.setOnClickListener { onShareClick() }
                actionButton?.setText(StringRes.shareAudio)
            } else {
                actionButton?.setText(StringRes.connect)
                actionButton?.setOnClickListener {
                    if (checkBluetoothAndPermission()) {
                        setConnectStartTime(System.currentTimeMillis())
                        try {
                            viewModel.startConnect()
                        } catch (e: Exception) {
                            Logger2.errorWithTag(TAG, "startConnect error: " + e.message, e)
                        }
                    }
                }
            }
        }

        /**
         * Shows the disconnected status icon, using the alternate drawable for flagged models.
         * With discoveryAction true, it also draws the discovery name and buttons.
         */
        private fun showDisconnectedState(discoveryAction: Boolean) {
            val useAlternateIcons = AirpodsModelHelper.useAlternateIcons(viewModel.getDeviceModel())
            //显示未连接图标
            statusIcon?.let{
                it.visibility = VISIBLE
                it.setImageResource(if (useAlternateIcons) DrawableRes.disconnectedAlt else DrawableRes.disconnected)
            }

            if (discoveryAction) {
                showDiscoveryIcons()
            }
        }

        /**
         * 更新一行电池信息的显示。
         *
         * @param progressBar    要更新的进度条
         * @param percentageText 电量文本
         * @param chargingIcon   充电图标
         * @param percentage     电池百分比
         * @param showCharging   为 1 时显示充电图标
         * @param isCharging     为 1 时进度条使用主色
         */
        private fun updateBatteryRow(
             progressBar: ProgressBar?,
             percentageText: TextView?,
             chargingIcon: View?, percentage: Int,
            showCharging: Int, isCharging: Int
        ) {
            // The bar uses the primary colour when isCharging is 1 and the disabled colour
            // otherwise. The bar never drops below 10, but the text keeps the real value: 5 draws
            // a bar at 10 labelled "5", and 80 draws 80 labelled "80". requireContext throws when
            // detached, and updateBatteryInfo's catch absorbs that.
            val colorPrimaryStateList: ColorStateList? = ContextCompat.getColorStateList(requireContext(), ColorRes.colorPrimary)
            val colorDisableStateList: ColorStateList? = ContextCompat.getColorStateList(requireContext(), ColorRes.colorDisable)
            val progressTintList = if (isCharging == 1) colorPrimaryStateList else colorDisableStateList
            progressBar?.apply {
                visibility = VISIBLE
                progress = if (percentage < 10) 10 else percentage
                this.progressTintList = progressTintList
            }
            percentageText?.apply {
                visibility = VISIBLE
                text = percentage.toString()
            }
            chargingIcon?.apply {
                visibility = if (showCharging == 1) VISIBLE else GONE
            }

        }


        /**
         * Single path for both battery sources: the device-info listener and the reconnection
         * request.
         */
        private fun updateBatteryFromArray(batteryArray: IntArray) {
            updateBatteryInfo(batteryArray)
        }

        /**
         * PlaybackListener override returning the activity's configuration; requireActivity throws
         * if this is called while detached.
         */
        override fun getConfiguration2(): Configuration {
            return requireActivity().resources.configuration
        }

        /**
         * Battery sub-views are looked up inside each group because all groups share child ids; a
         * search from the root would return the first match for every row. A missing group leaves
         * its three fields null.
         */
        private fun bindView(view: View) {
            titleText = view.findViewById(ViewIds.title)
            leftBudIcon = view.findViewById(ViewIds.leftBudIcon)
            rightBudIcon = view.findViewById(ViewIds.rightBudIcon)
            caseIcon = view.findViewById(ViewIds.caseIcon)
            stateIcon = view.findViewById(ViewIds.stateIcon)
            statusIcon = view.findViewById(ViewIds.statusIcon)
            leftBatteryGroup = view.findViewById(ViewIds.leftBatteryGroup)
            rightBatteryGroup = view.findViewById(ViewIds.rightBatteryGroup)
            caseBatteryGroup = view.findViewById(ViewIds.caseBatteryGroup)
            statusText = view.findViewById(ViewIds.statusText)
            actionButton = view.findViewById(ViewIds.actionButton)
            batteryContainer = view.findViewById(ViewIds.batteryContainer)
            primaryButton = view.findViewById<COUIButton>(ViewIds.primaryButton)
            animationView = view.findViewById(ViewIds.animationView)
            maxBatteryGroup = view.findViewById(ViewIds.maxBatteryGroup)
            maxBatteryIcon = view.findViewById(ViewIds.maxBatteryIcon)
            maxBatteryProgress = maxBatteryGroup?.findViewById(ViewIds.batteryProgress)
            maxBatteryText = maxBatteryGroup?.findViewById(ViewIds.batteryText)
            maxBatteryIndicator = maxBatteryGroup?.findViewById(ViewIds.batteryIndicator)
            leftProgress = leftBatteryGroup?.findViewById(ViewIds.batteryProgress)
            leftText = leftBatteryGroup?.findViewById(ViewIds.batteryText)
            leftIndicator = leftBatteryGroup?.findViewById(ViewIds.batteryIndicator)
            rightProgress = rightBatteryGroup?.findViewById(ViewIds.batteryProgress)
            rightText = rightBatteryGroup?.findViewById(ViewIds.batteryText)
            rightIndicator = rightBatteryGroup?.findViewById(ViewIds.batteryIndicator)
            caseProgress = caseBatteryGroup?.findViewById(ViewIds.batteryProgress)
            caseText = caseBatteryGroup?.findViewById(ViewIds.batteryText)
            caseIndicator = caseBatteryGroup?.findViewById(ViewIds.batteryIndicator)
        }

        private fun registerListeners() {
            // Only battery updates are used from the device-info listener; the other callbacks are
            // empty.
            viewModel.setDeviceInfoListener(object : AirpodsBluetoothManager.DeviceInfoListener {
                override fun batteryCallback(battery: IntArray) {
                    updateBatteryFromArray(battery)
                }

                override fun deviceModelCallback(model: String) {
                }

                override fun featureWearCallback(flag: Int) {
                }

                override fun featureConversationCallback(flag: Int) {
                }

                override fun featureNoiseCallback(flag: Int) {
                }

                override fun featureMaskCallback(mask: Int) {
                }

                override fun featureSupportMonauralSwitchCallback(featureSupportMonauralSwitch: Int) {
                }

                override fun getWearStatus(mask: Int) {
                }

                override fun wearSwitchStatus(featureWearSwitch: Int) {
                }
            })

            // One touch listener gives both buttons the press-scale effect, and the title doubles
            // as the close control.
            val touchListener =
                OnTouchListener { v: View, event: MotionEvent -> onButtonTouch(v, event) }
            primaryButton?.setOnTouchListener(touchListener)
            actionButton?.setOnTouchListener(touchListener)
            titleText?.setOnClickListener { onCloseButtonClick() }

            viewModel.setConnectionStateListener(object : AirpodsBluetoothManager.ConnectionStateListener {
                // The status argument is not used for drawing; showCurrentState reads the view
                // model. The connected screen is drawn before isConnectionDone is set, so it
                // appears and later updates are ignored.
                override fun stateCallback(status: String, device: BluetoothDevice) {
                    showCurrentState()
                    if (status == "STATE_CONNECTED") {
                        setConnectionDone(true)
                    }
                }
            })

            viewModel.setSharingStatusListener(object : AirpodsBluetoothManager.AirpodsSharingStatusListener {
                // If another device triggered sharing, the dialog closes only when the shared
                // device has this dialog's device address; two null addresses also count as equal.
                // If this phone triggered it, the connected screen is drawn directly.
                override fun onSharingSuccess(isTriggeredBySelf: Boolean, sharingDevice: BluetoothDevice?) {
                    Logger2.infoWithTag(TAG, "onSharingSuccess, isTriggeredBySelf: $isTriggeredBySelf")
                    val currentDevice = viewModel.getCurrentDevice()
                    val currentDeviceAddress = currentDevice?.address?.let { AddressMasker.maskAddress(it) }
                    val sharingDeviceAddress = sharingDevice?.address?.let { AddressMasker.maskAddress(it) }
                    Logger2.infoWithTag(TAG, "currentDevice: $currentDeviceAddress, sharingDevice: $sharingDeviceAddress")

                    if (!isTriggeredBySelf) {
                        // 非自身触发：共享的是当前设备时关闭弹窗
                        val currentAddress = currentDevice?.address
                        val sharingAddress = sharingDevice?.address
                        if (currentAddress == sharingAddress) {
                            val activity = getActivity() as? AirpodsDiscoveryActivity
                            activity?.dismissDialog()
                        }
                    } else {
                        // 自身触发：显示已连接状态
                        showConnectedState()
                    }
                }

                // Freezes the state first so that no connection callback can replace the failure
                // screen, then shows the timeout screen, which offers Close in sharing mode.
                override fun onSharingFailure() {
                    Logger2.infoWithTag(TAG, "onSharingFailure")
                    // 共享失败：不再响应状态变化并显示连接超时
                    setConnectionDone(true)
                    showConnectTimeout()
                }
            })
        }

        /**
         * The IPC request runs on the IO dispatcher, and the dialog closes on the main thread
         * afterwards even if the request failed. With no request parameter, only the close
         * happens. The cancel result is logged right away, before the coroutine finishes, and only
         * during discovery, timed from page entry.
         */
        private fun onCloseButtonClick() {
            Logger2.infoWithTag(TAG, "Close button clicked")
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val requestParam = viewModel.getRequestParam()
                    if (requestParam != null) {
                        ipcManager.remoteRequest("method_airpods", "PARAMS_POP_CNT_AND_TIME", requestParam)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "uiIpcManager.remoteRequest error !", e)
                }
                withContext(Dispatchers.Main) {
                    (activity as? AirpodsDiscoveryActivity)?.dismissDialog()
                }
            }
            if (isDiscoveryState) {
                logFirstPair(MESSAGE_STATUS_CANCEL, startTimeMillis)
            }
        }

        /**
         * 设置 BottomSheet 可取消
         */
        fun setBottomSheetCancelable() {
            // requireActivity throws when detached; that and any other failure are only logged.
            // Nothing changes when the host is another activity type or has no sheet fragment.
            try {
                val activity = (requireActivity() as? AirpodsDiscoveryActivity)
                val bottomSheetDialogFragment = activity?.getBottomSheetDialogFragment()
                bottomSheetDialogFragment?.isCancelable = true
            } catch (e: Exception) {
                Logger2.warnTagged(TAG, "setBottomSheetCancelable error: ${e.message}", e)
            }
        }

        /**
         * 标记连接已完成，之后不再响应状态变化
         */
        private fun setConnectionDone(done: Boolean) {
            this.isConnectionDone = done

        }

        /**
         * 设置 connectTime
         *
         * @param time 开始时间（毫秒）
         */
        private fun setConnectStartTime(time: Long) {
            this.connectStartMillis = time
        }

        /**
         * Sends the model, result code and milliseconds elapsed since startTime. A null model is
         * sent as the text "null", because toString is called on a nullable value. For example, a
         * tap at 10000 ms and a connection at 13500 ms give 3500.
         */
        private fun logFirstPair(result: Int, startTime: Long) {
            blueStatistics?.airpodsFirstPair(
                mapOf(
                    "model" to viewModel.getDeviceModel().toString(),
                    "result" to result,
                    "duration_ms" to System.currentTimeMillis() - startTime,
                )
            )
        }

        /**
         * The type is fixed at 1, and the duration always runs from startTimeMillis, which
         * onCreateView sets.
         */
        private fun logOpenLid(result: Int) {
            blueStatistics?.airpodsOpenLid(
                mapOf(
                    "model" to viewModel.getDeviceModel().toString(),
                    "type" to 1,
                    "result" to result,
                    "duration_ms" to System.currentTimeMillis() - startTimeMillis,
                )
            )
        }

        /**
         * Cancels any earlier timer, so repeated connected screens leave one close pending, timed
         * from the latest call. The job runs on the fragment's lifecycleScope, which is cancelled
         * on destroy. It re-checks attachment before logging the dismiss result, so a detached
         * fragment neither logs nor closes.
         */
        private fun scheduleAutoDismiss(delayMillis: Long) {
            cancelAutoDismiss()
            autoDismissJob = lifecycleScope.launch {
                delay(delayMillis)
                // 仅在 Fragment 仍附着于 Activity 时关闭弹窗
                if (isAdded && !isDetached && getActivity() != null) {
                    Logger2.infoWithTag(TAG, "auto dismiss dialog！")
                    logOpenLid(MESSAGE_OPEN_LID_RESULT_DISMISS)
                    (getActivity() as? AirpodsDiscoveryActivity)?.dismissDialog()
                }
            }
        }


        /**
         * Sets equal left and right margins. getDimension returns a float pixel value and toInt
         * truncates it, so 24.6 px becomes 24. Parameters without margins leave the layout
         * unchanged.
         */
        private fun setHorizontalMargin(dimenId: Int) {
            val params = batteryContainer?.layoutParams as? ViewGroup.MarginLayoutParams
            if (params != null) {
                val dp = resources.getDimension(dimenId).toInt()
                params.rightMargin = dp
                params.leftMargin = dp
                batteryContainer?.layoutParams = params
            }
        }
    }
}
