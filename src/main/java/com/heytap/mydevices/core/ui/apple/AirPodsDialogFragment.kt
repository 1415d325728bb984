/*
 * Shows a bottom panel that guides the user through discovering, pairing and connecting a wireless
 * headset, driven by a connection state string held in an activity-scoped
 * AirpodsDiscoveryViewModel. The outer panel fragment only hosts one inner content fragment and
 * forwards each onShow to it, either to redraw the current state or to switch to the back-link
 * view. The inner fragment maps each state to images or an animation video, title text and
 * buttons, and wires clicks to pairing, permission requests, the settings screen and statistics
 * reports. The video is copied from a fixed system directory into app storage on a pool thread,
 * then prepared and played on the main thread, where Handler runnables watch the play position to
 * loop or freeze it. Once a connected or back-link state is drawn, connectionCompleted stops later
 * state changes from redrawing the panel.
 */
package com.heytap.mydevices.core.ui.apple

import app.core.ThemeHelper
import com.heytap.mydevices.core.bluetooth.AirpodsUtilsHolder
import app.core.DeviceLayoutUtils
import app.core.AppLogger
import app.core.AddressMasker
import app.core.BluetoothPermissionDialog
import app.core.StringIds
import app.core.ViewIds
import app.core.LayoutIds
import app.core.DimenIds
import app.core.DrawableIds
import app.core.ColorIds
import app.core.MelodyExecutors
import app.core.ComponentUtils
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.DevicePropUtils
import com.heytap.mydevices.core.bluetooth.AirpodsBluetoothManager
import com.heytap.mydevices.core.ui.viewmodel.AirpodsDiscoveryViewModel
import com.oplus.mydevices.bluetooth.airpods.widget.AirpodsVideoAnimationView
import com.heytap.mydevices.statistics.guide.BlueStatistics
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.panel.COUIPanelFragment
import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.CompletableFuture
import app.core.UiIpcManager
import android.graphics.Bitmap
import com.heytap.mydevices.core.R
import com.heytap.mydevices.statistics.Statistics
import java.util.concurrent.CancellationException
import java.util.function.BiConsumer
import java.util.function.Function

/**
 * Panel fragment that owns a single content child; all drawing happens in
 * AirPodsDialogContentFragment, and this class only decides on each onShow which of the child's
 * entry points to call.
 */
class AirPodsDialogFragment : COUIPanelFragment() {

    /**
     * Set in initContentView; until then it is null and the safe calls below make forwarding a
     * no-op.
     */
    private var airPodsDialogContentFragment: AirPodsDialogContentFragment? = null
    /**
     * Activity-scoped, so this is the same instance the content fragment reads; the identity hash
     * logged in initView lets the two be matched in logs.
     */
    private val viewModel: AirpodsDiscoveryViewModel by activityViewModels()

    /**
     * One animation segment: play from startTime to endTime, then either seek back to loopSeekTime
     * and play again or freeze on the end frame. The values are compared with the player position
     * and used directly as Handler delays, so they are milliseconds.
     */
    data class AirpodsAnimationViewConfig(
        val startTime: Int,
        val endTime: Int,
        val loop: Boolean,
        val loopSeekTime: Int
    )

    companion object {
        private const val TAG = "ApDialogFragment"
        // Folder name used both under the app's files directory for the copied video and as the
        // last folder of the fixed source path.
        const val SAU_AIRPODS_ANIMATION_FOLDER = "airpods_dialog_animation_video"
        // Format for the video file name; %s receives a theme and model suffix, for example
        // pro_night gives airpods_animation_video_pro_night.mp4.
        private const val AIRPODS_ANIMATION_PATH = "airpods_animation_video_%s.mp4"
        private const val FILE_SPLIT = "/"
    }

    /**
     * Set by showBakcLink and never cleared in this class, so every later onShow goes to the
     * back-link view instead of the live state.
     */
    private var justShowBackLink = false

    /**
     * Builds the content fragment with the no-argument constructor, so it has no arguments and its
     * connectSource stays 0. The transaction is committed asynchronously, which is why the child
     * methods check isAdded before touching views.
     */
    private fun initContentView() {
        AppLogger.d(TAG, "initContentView.")
        val fragment = AirPodsDialogContentFragment()
        airPodsDialogContentFragment = fragment
        childFragmentManager.beginTransaction().replace(getContentResId(), fragment).commit()
    }

    /**
     * Called by the panel base class once its view exists; the child is attached here because
     * getContentResId names a container inside that view.
     */
    override fun initView(view: View) {
        super.initView(view)
        AppLogger.d(TAG, "AirpodsDiscoveryViewModel. " + System.identityHashCode(viewModel).toString(16))

        initContentView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        AppLogger.d(TAG, "onActivityCreated.")
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Runs each time the panel is shown; the Boolean from the base class is only logged and does
     * not affect which branch is taken.
     */
    override fun onShow(b1: Boolean?) {
        super.onShow(b1)
        AppLogger.d(TAG, "isShowOnFirstPanel . " + b1 + " justShowBackLink " + justShowBackLink)
        if(justShowBackLink) {
            showBakcLink()
        } else {
            showCurrentState()
        }
    }

    /**
     * The flag is set before the attachment check, so a call that arrives before this fragment is
     * added is not lost: the next onShow takes the back-link branch. Passing the flag on as
     * justShowOrNot makes the child use the connected animation and images even for states not
     * otherwise mapped.
     */
    fun showBakcLink() {
        try {
            justShowBackLink = true
            if (!isAdded || context == null) {
                AppLogger.d(TAG, " not add or context null !")
                return
            }

            AppLogger.d(TAG, " showBakcLink")
            airPodsDialogContentFragment?.showBackLink(justShowBackLink)
        } catch (e: IllegalStateException) {
            AppLogger.w(TAG, "Fragment state error: " + e.message)
        } catch (e: Exception) {
            AppLogger.e(TAG, "Unexpected error in showCurrentState: " + e.message)
        }
    }

    /**
     * Forwards to the child only while this fragment is attached; both exception types are logged
     * and swallowed so a late call cannot crash the panel.
     */
    fun showCurrentState() {
        try {
            if (!isAdded || context == null) {
                AppLogger.d(TAG, " not add or context null !")
                return
            }

            // 通过 AirPodsDialogContentFragment 调用其 showCurrentState()
            airPodsDialogContentFragment?.showCurrentState()
        } catch (e: IllegalStateException) {
            AppLogger.w(TAG, "Fragment state error: " + e.message)
        } catch (e: Exception) {
            AppLogger.e(TAG, "Unexpected error in showCurrentState: " + e.message)
        }
    }

    // ===================== Inner Fragment =====================
    class AirPodsDialogContentFragment : Fragment() {

        companion object {
            /**
             * Stores connectSource under connect_source so onCreate can read it back; a fragment
             * built with the plain constructor, as initContentView does, keeps the default 0.
             */
            fun newInstance(connectSource: Int): AirPodsDialogContentFragment {
                val fragment = AirPodsDialogContentFragment()
                val args = Bundle().apply {
                    putInt("connect_source", connectSource)
                }
                fragment.arguments = args
                return fragment
            }
        }

        /**
         * Same activity-scoped instance as viewModel below; both names refer to one object.
         */
        private val vm by activityViewModels<AirpodsDiscoveryViewModel>()
        private var connectSource = 0
        /**
         * Resolved lazily from Koin on first use, which here is the report sent from the close
         * button.
         */
        private val ipcManager by inject<UiIpcManager>()
        private var loadResourceSucceed = false
        /**
         * Written by the completion listener set in startVideoView.
         */
        private var videoStartTime: Long = 0

        /**
         * Starts the video copy on a pool thread as soon as the fragment is created so it can
         * finish before the view asks for it; playApVideo calls loadAnimationFileAsync again,
         * which returns at once when a non-empty copy already exists.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            createTime = System.currentTimeMillis()
            val argument = arguments
            if (argument != null) {
                connectSource = argument.getInt("connect_source")
            }
            // Sends the lid-open event with the model known at creation time; skipped when the
            // statistics object is null.
            blueStatistics?.airpodsOpenLidEvent(vm.getDeviceModel())
            AppLogger.d(TAG, " onCreate() resource ...")
            loadAnimationFileAsync().whenComplete(AnimationResourcesCallback)
        }

        /**
         * Built once per fragment on first use; Statistics.create may yield null, so every report
         * uses a safe call and is skipped in that case.
         */
        private val blueStatistics: BlueStatistics? by lazy {
            BlueStatisticsFactory()
        }

        private var connectedView: TextView? = null
        private var leftImage: ImageView? = null
        private var middleImage: ImageView? = null
        private var rightImage: ImageView? = null
        private var singleImage: ImageView? = null
        private var leftButton: TextView? = null
        private var rightButton: COUIButton? = null
        private var secondaryButton: COUIButton? = null
        private var contentLayout: LinearLayout? = null
        /**
         * Set when a connected or back-link state is reached; once true, showCurrentState returns
         * without redrawing, which keeps the panel on the connected view.
         */
        private var connectionCompleted = false
        private val viewModel: AirpodsDiscoveryViewModel by activityViewModels()
        /**
         * Main-looper Handler for the video position checks and the delayed discovery controls, so
         * both run on the UI thread and may touch views.
         */
        private val handler = Handler(Looper.getMainLooper())
        private var bottomSheetDialog: androidx.appcompat.app.AlertDialog? = null
        /**
         * Coroutine started by scheduleAutoDismiss; kept so a newer schedule or onDestroyView can
         * cancel it.
         */
        private var autoDismissJob: Job? = null
        /**
         * Preparation future of the current video; playApVideo cancels it when still running
         * before preparing the next one, so two preparations do not both start playback.
         */
        private var videoFuture: CompletableFuture<Uri>? = null

        /**
         * Each holds the last posted runnable so it can be removed before reposting and again in
         * onDestroyView.
         */
        private var videoRunnable: Runnable? = null
        private var discoveryRunnable: Runnable? = null
        /**
         * When true, states not mapped in getAnimationConfig and updateForState still get the
         * connected animation and images.
         */
        private var showBackLinkOnly = false
        /**
         * Start of the interval measured by the close, done and open-settings reports; assigned in
         * both onCreate and onCreateView, so it ends up at view creation.
         */
        private var createTime: Long = 0
        /**
         * Set when the connect button is tapped; first-pair success and timeout durations are
         * measured from it, and it stays 0 if connect was never tapped.
         */
        private var clickTime : Long = 0
        /**
         * True after the discovery view has been drawn and false after a back-link view;
         * first-pair statistics are sent only while it is true.
         */
        private var firstPairing = false

        private var videoView: AirpodsVideoAnimationView? = null

        private var lowBatteryImage: ImageView? = null
        private var lowBatteryProgress: ProgressBar? = null
        private var lowBatteryPercent: TextView? = null
        private var lowBatteryIcon: View? = null
        private var lowBatteryContainer: View? = null
        private var leftContainer: View? = null
        private var rightContainer: View? = null
        private var boxContainer: View? = null
        private var leftProgress: ProgressBar? = null
        private var leftPercent: TextView? = null
        private var leftStatusIcon: View? = null
        private var rightProgress: ProgressBar? = null
        private var rightPercent: TextView? = null
        private var rightStatusIcon: View? = null
        private var boxProgress: ProgressBar? = null
        private var boxPercent: TextView? = null
        private var boxStatusIcon: View? = null

        /**
         * Registered as a property initialiser because result launchers must be registered before
         * the fragment reaches STARTED. When the system dialog closes, isManagerReady decides:
         * still not ready shows the app's own permission dialog, otherwise pairing starts without
         * another tap.
         */
        private val permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            if (!viewModel.isManagerReady()) {
                // 权限仍未授予，可提示用户或再次弹出权限请求
                showOpenPermissionDialog(object : BluetoothPermissionDialog.PermissionDialogCallback {
                    // Requests the first missing group only, one group per tap. Worked case on API
                    // 33: connect granted, coarse granted, fine missing makes acquirePermission
                    // false, and since fine is not granted the request is for fine location plus
                    // nearby Wi-Fi with code 103.
                    override fun onPositive() {
                        if (context != null) {
                            // Treated as granted below API 31, where BLUETOOTH_CONNECT is not a
                            // runtime permission.
                            val connectPermission = (ContextCompat.checkSelfPermission(context!!, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                                    || Build.VERSION.SDK_INT < Build.VERSION_CODES.S)

                            // API 31 and above with connect missing: asks for connect and scan
                            // together with code 102.
                            if (!connectPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                if (activity != null) {
                                    // These requests go through ActivityCompat on the host
                                    // activity, so their results reach the activity's
                                    // permission-result callback and not this launcher's callback.
                                    ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN), 102)
                                }
                            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                // Below API 33 coarse location suffices; from 33 on, coarse, fine
                                // and nearby Wi-Fi must all be granted.
                                val acquirePermission = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                                    ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                } else {
                                    ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                            ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                            ContextCompat.checkSelfPermission(context!!, Manifest.permission.NEARBY_WIFI_DEVICES) == PackageManager.PERMISSION_GRANTED
                                }

                                if (!acquirePermission && activity != null) {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                                        ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), 103)
                                    } else {
                                        val granted = PackageManager.PERMISSION_GRANTED
                                        val nearbyWifiPermission = Manifest.permission.NEARBY_WIFI_DEVICES
                                        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, nearbyWifiPermission)
                                        // With fine and nearby Wi-Fi already granted, coarse is
                                        // the only one missing, so only coarse is requested.
                                        if (ContextCompat.checkSelfPermission(context!!, nearbyWifiPermission) == granted && ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) == granted) {
                                            ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), 103)
                                        } else {
                                            ActivityCompat.requestPermissions(activity!!, permissions, 103)
                                        }
                                    }
                                }
                            } else if (activity != null) {
                                // Reached only on API 30: requests fine and background location
                                // with code 104.
                                ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_BACKGROUND_LOCATION), 104)
                            }
                        }
                        AppLogger.w(TAG, "onAllow ")
                    }

                    // Declining closes the whole discovery dialog through the host activity, when
                    // that host is an AirpodsDiscoveryActivity.
                    override fun onNegative() {
                        (activity as? AirpodsDiscoveryActivity)?.dismissDialog()
                        AppLogger.i(TAG, "onDeny ")
                    }

                    override fun onDismiss() {}
                })
                return@registerForActivityResult
            }

            // The manager now reports ready, so the pairing the user asked for before the
            // permission prompt resumes here; a SecurityException is logged if a grant is still
            // missing.
            AppLogger.i(TAG, " all permission grant ! ")
            // 权限已授予
            try {
                viewModel.connectPairDevice()
            } catch (e: SecurityException) {
                AppLogger.exception(TAG, " permission not grant ! ", e)
            }
        }

        /**
         * 显示打开权限弹窗
         *
         * @param callback 权限弹窗回调
         */
        private fun showOpenPermissionDialog(callback: BluetoothPermissionDialog.PermissionDialogCallback) {
            AppLogger.d(TAG, "showOpenPermissionDialogWithCallback")
            if (activity != null) {
                BluetoothPermissionDialog.getInstance().showOpenPermissionDialog(
                    BaseApplication.context, activity!!, callback)
            }
        }

        /**
         * Landscape phones get the land layout; portrait, and tablets or open foldables in either
         * orientation, get the portrait layout. isAnimationFileReady applies the same test, so
         * video plays only where the portrait layout is in use.
         */
        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
        ): View? {

            createTime = System.currentTimeMillis()
            AppLogger.d(TAG, "onCreateView")

            val layoutResId: Int
            // 根据当前设备方向返回不同的布局ID
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutResId = LayoutIds.airpods_dialog_content
                AppLogger.i(TAG, "onCreateView PORTRAIT")
            } else if (DevicePropUtils.isTabletDevice() || DeviceLayoutUtils.isFoldOpen()) {
                layoutResId = LayoutIds.airpods_dialog_content
                AppLogger.i(TAG, "onCreateView Tablet FoldOpen PORTRAIT")
            } else {
                AppLogger.i(TAG, "onCreateView LANDSCAPE")
                layoutResId = LayoutIds.airpods_dialog_content_land
            }

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            return inflater.inflate(layoutResId, container, false)
        }

        /**
         * Cleans up the shared permission dialog and dismisses any alert dialog still showing, so
         * neither remains after the fragment is gone.
         */
        override fun onDestroy() {
            super.onDestroy()
            AppLogger.d(TAG, "onDestroy")
            BluetoothPermissionDialog.getInstance().cleanup()
            bottomSheetDialog?.dismiss()
        }

        override fun onDetach() {
            super.onDetach()
            AppLogger.d(TAG, "onDetach")
        }

        /**
         * Cancels the auto-dismiss job and removes pending Handler runnables, which capture views
         * from this layout and would otherwise run against a destroyed view.
         */
        override fun onDestroyView() {
            super.onDestroyView()
            cancelAutoDismiss()
            videoRunnable?.let { handler.removeCallbacks(it) }
            discoveryRunnable?.let { handler.removeCallbacks(it) }
        }


        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            AppLogger.d(TAG, " onViewCreated ")

            connectedView = view.findViewById(ViewIds.close_text)

            // 初始化视图
            leftImage = view.findViewById(ViewIds.left_image)
            middleImage = view.findViewById(ViewIds.middle_image)
            rightImage = view.findViewById(ViewIds.right_image)
            singleImage = view.findViewById(ViewIds.single_image)
            leftContainer = view.findViewById(ViewIds.left_battery_layout)
            rightContainer = view.findViewById(ViewIds.right_battery_layout)
            boxContainer = view.findViewById(ViewIds.box_battery_layout)

            leftButton = view.findViewById(ViewIds.title_text)
            rightButton = view.findViewById(ViewIds.primary_button)

            contentLayout = view.findViewById(ViewIds.content_layout)

            secondaryButton = view.findViewById(ViewIds.settings_button)
            videoView = view.findViewById(ViewIds.video_view)
            lowBatteryContainer = view.findViewById(ViewIds.max_battery_layout)
            lowBatteryImage = view.findViewById(ViewIds.max_image)
            // The left, right, case and single-unit containers each include the same battery
            // sub-layout, so progress, percent and charging icon are looked up inside each
            // container to get the right copy.
            lowBatteryProgress = lowBatteryContainer?.findViewById(ViewIds.battery_progress)
            lowBatteryPercent = lowBatteryContainer?.findViewById(ViewIds.battery_percent)
            lowBatteryIcon = lowBatteryContainer?.findViewById(ViewIds.charging_icon)
            leftProgress = leftContainer?.findViewById(ViewIds.battery_progress)
            leftPercent = leftContainer?.findViewById(ViewIds.battery_percent)
            leftStatusIcon = leftContainer?.findViewById(ViewIds.charging_icon)
            rightProgress = rightContainer?.findViewById(ViewIds.battery_progress)
            rightPercent = rightContainer?.findViewById(ViewIds.battery_percent)
            rightStatusIcon = rightContainer?.findViewById(ViewIds.charging_icon)
            boxProgress = boxContainer?.findViewById(ViewIds.battery_progress)
            boxPercent = boxContainer?.findViewById(ViewIds.battery_percent)
            boxStatusIcon = boxContainer?.findViewById(ViewIds.charging_icon)

            // Listeners are registered only after every view field is bound, because their
            // callbacks write to those fields.
            setupListeners()
            ThemeHelper.getInstance().register(requireActivity())
            applyNavigationMargin()
        }

        /**
         * Offsets the video only on tablets or foldable devices in landscape; other cases keep the
         * layout's own placement.
         */
        private fun adjustVideoLayout() {
            val isLargeScreen: Boolean = DevicePropUtils.isTablet || DeviceLayoutUtils.isFoldDevice()
            val orientation = requireActivity().resources.configuration.orientation
            if (isLargeScreen && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                videoView?.setVideoOffset(0, requireContext().resources.getDimensionPixelOffset(DimenIds.video_landscape_offset))
            }
        }

        private fun setupListeners() {
            // Set up listeners for battery
            viewModel.addDeviceListener(object : AirpodsBluetoothManager.DeviceInfoListener {
                // Battery arrays arrive from the manager; updateBatteryInfo checks attachment and
                // length itself, so it may be called at any time.
                override fun batteryCallback(battery: IntArray) {
                    updateBatteryInfo(battery)
                }

                override fun featureConversationCallback(battery: Int) {}

                override fun featureMaskCallback(status: Int) {}

                override fun deviceModelCallback(deviceModel: String) {}

                override fun featureNoiseCallback(agc: Int) {}

                override fun featureSupportMonauralSwitchCallback(batteryStatus: Int) {}

                override fun featureWearCallback(gdl: Int) {}

                override fun getWearStatus(level: Int) {}

                override fun wearSwitchStatus(level: Int) {}
            })

            // Press feedback: shrinks to 95% over 50 ms on down and restores over 100 ms on up or
            // cancel. Returning false leaves the event unconsumed so the normal click still fires.
            secondaryButton?.setOnTouchListener { view, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(50).start()
                } else if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start()
                }
                false
            }

            rightButton?.setOnTouchListener { view, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(50).start()
                } else if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start()
                }
                false
            }

            connectedView?.setOnClickListener { onCloseClicked(it) }

            // Monitor connection state changes
            viewModel.addStateListener(object : AirpodsBluetoothManager.ConnectionStateListener {
                // showCurrentState runs before connectionCompleted is set, so the STATE_CONNECTED
                // change itself is still drawn and only later changes are ignored.
                override fun stateCallback(newState: String, device: BluetoothDevice?) {
                    // 状态变化时更新
                    showCurrentState()
                    if (newState == "STATE_CONNECTED") {
                        connectionCompleted = true
                    }
                }
            })
        }


        /**
         * Common first step of each state view. Views become INVISIBLE so the layout keeps its
         * size between states, while the single-unit battery block and the secondary button become
         * GONE. Content margins go back to content_horizontal_margin, undoing the wider margins
         * set by showConnectedBackLink. The video view is not touched here.
         */
        private fun resetViews() {
            connectedView?.visibility = View.VISIBLE
            // 隐藏所有图片
            leftImage?.visibility = View.INVISIBLE
            middleImage?.visibility = View.INVISIBLE
            rightImage?.visibility = View.INVISIBLE
            singleImage?.visibility = View.INVISIBLE
            leftContainer?.visibility = View.INVISIBLE
            rightContainer?.visibility = View.INVISIBLE
            boxContainer?.visibility = View.INVISIBLE
            leftButton?.visibility = View.INVISIBLE
            rightButton?.visibility = View.INVISIBLE
            leftProgress?.visibility = View.INVISIBLE
            leftPercent?.visibility = View.INVISIBLE
            leftStatusIcon?.visibility = View.INVISIBLE
            rightProgress?.visibility = View.INVISIBLE
            rightPercent?.visibility = View.INVISIBLE
            rightStatusIcon?.visibility = View.INVISIBLE
            boxProgress?.visibility = View.INVISIBLE
            lowBatteryImage?.visibility = View.INVISIBLE
            lowBatteryProgress?.visibility = View.INVISIBLE
            lowBatteryPercent?.visibility = View.INVISIBLE
            lowBatteryIcon?.visibility = View.INVISIBLE
            lowBatteryContainer?.visibility = View.GONE
            boxPercent?.visibility = View.INVISIBLE
            boxStatusIcon?.visibility =View.INVISIBLE

            secondaryButton?.visibility = View.GONE
            val layoutParams = contentLayout?.layoutParams as? ViewGroup.MarginLayoutParams
            if (layoutParams != null) {
                layoutParams.leftMargin = resources.getDimension(DimenIds.content_horizontal_margin).toInt()
                layoutParams.rightMargin = resources.getDimension(DimenIds.content_horizontal_margin).toInt()
                contentLayout?.layoutParams = layoutParams
            }
        }

        /**
         * Expects at least six ints: levels for left, right and case in slots 0 to 2 and charging
         * flags for the same three in slots 3 to 5, where 1 shows the charging icon. Null or
         * shorter input is ignored. Bars never drop below 10 while the label shows the real value,
         * so a level of 4 draws a bar at 10 labelled 4.
         */
        private fun updateBatteryInfo(batteryArray: IntArray?) {
            try {
                if (!isAdded || context == null) {
                    AppLogger.d(TAG, " updateBatteryInfo not add or context null ")
                    return
                }
                if (batteryArray == null || batteryArray.size < 6)
                    return
                val leftBattery = batteryArray[0]
                val rightBattery = batteryArray[1]
                val boxBattery = batteryArray[2]
                val leftStatus = batteryArray[3]
                val rightStatus = batteryArray[4]
                val boxStatus = batteryArray[5]
                val normalColor = ContextCompat.getColorStateList(requireContext(), ColorIds.battery_normal_tint)
                val lowPowerColor = ContextCompat.getColorStateList(requireContext(), ColorIds.battery_low_tint)
                // Per-part flags from the shared utility; a value of 1 selects the normal tint and
                // anything else the low-battery tint.
                val isLowBatteryArray = AirpodsUtilsHolder.getBatteryFlagsFromLevels(viewModel.getDeviceModel(), batteryArray)
                AppLogger.d(TAG, " lowBatteryArray ${isLowBatteryArray[0]}，${isLowBatteryArray[1]}，${isLowBatteryArray[2]}")
                // Single-unit model: only slot 0, status slot 3 and flag 0 are used, and the block
                // is shown only when isLeftEarbudReady accepts the array.
                if (isAirpodsMax()) {
                    val shouldShowMax: Boolean = AirpodsUtilsHolder.isLeftEarbudReady(batteryArray)
                    lowBatteryContainer?.visibility = if(shouldShowMax) View.VISIBLE else View.GONE
                    lowBatteryImage?.visibility = View.VISIBLE
                    lowBatteryProgress?.visibility = View.VISIBLE
                    lowBatteryPercent?.visibility = View.VISIBLE
                    lowBatteryIcon?.visibility = View.VISIBLE
                    lowBatteryPercent?.text = leftBattery.toString()
                    // Overrides the VISIBLE set just above, so the charging icon follows the
                    // status slot.
                    lowBatteryIcon?.visibility = if (leftStatus == 1) View.VISIBLE else View.GONE
                    lowBatteryProgress?.progress = if (leftBattery < 10) 10 else leftBattery
                    lowBatteryProgress?.progressTintList = if (isLowBatteryArray[0] == 1) normalColor else lowPowerColor
                } else {
                    // Each earbud and case block is shown only when its slot passes the matching
                    // validity check; failing blocks are GONE so the rest close up.
                    val leftAvailable: Boolean = AirpodsUtilsHolder.isLeftBudBatteryValid(batteryArray)
                    val rightAvailable: Boolean = AirpodsUtilsHolder.isRightBudBatteryValid(batteryArray)
                    val boxAvailable: Boolean = AirpodsUtilsHolder.isCaseBatteryValid(batteryArray)
                    leftContainer?.visibility = if (leftAvailable) View.VISIBLE else View.GONE
                    rightContainer?.visibility = if (rightAvailable) View.VISIBLE else View.GONE
                    boxContainer?.visibility = if (boxAvailable) View.VISIBLE else View.GONE
                    leftProgress?.visibility = View.VISIBLE
                    leftPercent?.visibility = View.VISIBLE
                    rightProgress?.visibility = View.VISIBLE
                    rightPercent?.visibility = View.VISIBLE
                    boxProgress?.visibility = View.VISIBLE
                    boxPercent?.visibility = View.VISIBLE
                    boxPercent?.text = boxBattery.toString()
                    leftPercent?.text = leftBattery.toString() // 更新百分比
                    rightPercent?.text = rightBattery.toString()

                    leftProgress?.progress = if (leftBattery < 10) 10 else leftBattery
                    rightProgress?.progress = if (rightBattery < 10) 10 else rightBattery
                    boxProgress?.progress = if (boxBattery < 10) 10 else boxBattery

                    leftProgress?.progressTintList = if (isLowBatteryArray[0] == 1) normalColor else lowPowerColor
                    rightProgress?.progressTintList = if (isLowBatteryArray[1] == 1) normalColor else lowPowerColor
                    boxProgress?.progressTintList = if (isLowBatteryArray[2] == 1) normalColor else lowPowerColor
                    boxStatusIcon?.visibility = if (boxStatus == 1)
                        View.VISIBLE else View.GONE
                    leftStatusIcon?.visibility = if (leftStatus == 1)
                        View.VISIBLE else View.GONE
                    rightStatusIcon?.visibility = if (rightStatus == 1)
                        View.VISIBLE else View.GONE

                    AppLogger.i(TAG, "Battery updated: box=$boxBattery, left=$leftBattery, right=$rightBattery")
                }
            } catch (e: IllegalStateException) {
                AppLogger.w(TAG, "Fragment state error: " + e.message)
            } catch (e: Exception) {
                AppLogger.e(TAG, "Unexpected error in showCurrentState: " + e.message)
            }
        }

        /**
         * Entry point for every state redraw, called from the outer fragment, the state listener
         * and the auto-dismiss job. Each view method starts from resetViews, so nothing carries
         * over between states. State strings not listed below change nothing.
         */
        fun showCurrentState() {
            try {
                if (!isAdded || context == null) {
                    AppLogger.d(TAG, " not add or context null !")
                    return
                }

                val currentState = viewModel.getConnectionState()
                AppLogger.d(TAG, "showCurrentState. $currentState")
                // 检查连接是否已完成
                if (connectionCompleted) {
                    AppLogger.d(TAG, "Once the connection is complete or the reconnection is complete, there will be no further response.")
                    return
                }
                when (currentState) {
                    "STATE_DISCOVERY" -> {
                        showDiscovery()
                    }

                    "STATE_CONNECTING" -> {
                        showConnecting()
                    }

                    "STATE_CONNECTED" -> {
                        showConnected()
                    }

                    "STATE_PRESS_PAIRINT_BUTTON" -> {
                        showPressPairingButton()
                    }
                    "STATE_NOT_YOUR_DEVICE" -> {
                        showNotYourDevice()
                    }
                    "STATE_CONNECTED_BACKLINK" -> showConnectedBackLink()
                    "STATE_CONNECTED_TIMEOUT" -> {
                        connectTimeout()
                    }
                }
            } catch (e: IllegalStateException) {
                AppLogger.w(TAG, "Fragment state error: " + e.message)
            } catch (e: Exception) {
                AppLogger.e(TAG, "Unexpected error in showCurrentState: " + e.message)
            }
        }

        /**
         * Marks a first pairing so the later connected, timeout and close paths send first-pair
         * statistics.
         */
        private fun showDiscovery() {
            AppLogger.d(TAG, "discovery AP start")
            firstPairing = true
            resetViews()
            updateVideoForState()
        }

        /**
         * Three-part image set, with the Pro variant when the model matches; used for connected
         * and back-link states when video is not played.
         */
        private fun showConnectedImages() {
            leftImage?.visibility = View.VISIBLE
            middleImage?.visibility = View.VISIBLE
            rightImage?.visibility = View.VISIBLE
            if (AirpodsUtilsHolder.isAirPodsPro(viewModel.getDeviceModel())) {
                leftImage?.setImageResource(DrawableIds.airpods_pro_left)
                middleImage?.setImageResource(DrawableIds.airpods_pro_middle)
                rightImage?.setImageResource(DrawableIds.airpods_pro_right)
            } else {
                leftImage?.setImageResource(DrawableIds.airpods_left)
                middleImage?.setImageResource(DrawableIds.airpods_middle)
                rightImage?.setImageResource(DrawableIds.airpods_right)
            }
        }

        /**
         * Discovery controls are added only when showstatus is true; the other fallback states
         * show just the image so their own title and buttons stay.
         */
        private fun showDiscoveryImage(showstatus: Boolean) {
            singleImage?.visibility = View.VISIBLE

            // 根据型号设置图片
            if (AirpodsUtilsHolder.isAirPodsPro(viewModel.getDeviceModel())) {
                singleImage?.setImageResource(DrawableIds.airpods_pro_single)
            } else {
                singleImage?.setImageResource(DrawableIds.airpods_single)
            }
            if(showstatus)
                showDiscoveryAp()
        }

        /**
         * Image fallback used when video is not played. Example: STATE_NOT_YOUR_DEVICE with
         * showBackLinkOnly false reaches the else branch and shows the single image without
         * discovery controls, while STATE_UNKNOW draws nothing.
         */
        private fun updateForState(state: String) {
            when (state) {
                "STATE_CONNECTED" -> {
                    showConnectedImages()
                }
                "STATE_CONNECTED_BACKLINK" -> {
                    showConnectedImages()
                }
                "STATE_DISCOVERY" -> {
                    showDiscoveryImage(true)
                }
                else -> {

                    if(showBackLinkOnly){
                        showConnectedImages()
                    }else{
                        if(state != "STATE_UNKNOW")
                            showDiscoveryImage(false)
                    }
                }
            }
        }

        /**
         * Chooses between video and images for the current state. The single-unit model never
         * plays video: its image is shown and discovery controls are added directly. Other models
         * play the video only when isAnimationFileReady holds and the state is neither
         * not-your-device nor timeout; otherwise updateForState draws images.
         */
        private fun updateVideoForState() {
            val currentState = viewModel.getConnectionState()
            if (isAirpodsMax()) {
                // 显示图片
                lowBatteryImage?.visibility = View.VISIBLE
                if (currentState == "STATE_DISCOVERY") {
                    showDiscoveryAp()
                }
                // 隐藏视频
                videoView?.visibility = View.INVISIBLE
            } else {
                AppLogger.d(
                    TAG, "showAirpodsOrMax (not airpodsMax) start, resource is exists: " + isAnimationFileReady() + "currentState: " + currentState)
                if (isAnimationFileReady() && currentState != "STATE_NOT_YOUR_DEVICE" && currentState != "STATE_CONNECTED_TIMEOUT") {
                    playApVideo()
                } else {
                    // 若视频文件缺失或处于不播放视频的状态，则回退显示图片
                    updateForState(currentState)
                }
            }
        }

        /**
         * Sets the display name as title and shows a connect button. In the video path
         * onVideoStart calls this after two seconds; image paths call it directly. Name and model
         * pass through AddressMasker before logging.
         */
        private fun showDiscoveryAp() {
            leftButton?.visibility = View.VISIBLE
            val model = viewModel.getDeviceDisplayName(context)
            val deviceModel = viewModel.getDeviceModel()

            AppLogger.d(
                TAG,
                "discovery AP " + model?.let { AddressMasker.mask(it) } + " " + deviceModel?.let {
                    AddressMasker.mask(
                        it
                    )
                })
            leftButton?.text = model
            rightButton?.visibility = View.VISIBLE
            rightButton?.setText(StringIds.connect)
            // Every state reuses the primary button for a different action, so binding a new
            // listener here replaces the one from the previous state.
            rightButton?.setOnClickListener {
                // isBluetoothReady may launch the permission request itself; its callback then
                // calls connectPairDevice, so a tap without permission still ends in a connect
                // once granted.
                if (isBluetoothReady()) {
                    // 获取开始连接时间戳
                    clickTime = System.currentTimeMillis()
                    try {
                        viewModel.connectPairDevice()
                    } catch (e: SecurityException) {
                        AppLogger.exception(TAG, " permission not grant ! ", e)
                    }
                }
            }
        }
        /**
         * Sets connectionCompleted first so later state callbacks cannot replace the back-link
         * view, then stores justShowOrNot for getAnimationConfig and updateForState.
         */
        fun showBackLink(justShowOrNot: Boolean) {
            AppLogger.i(TAG, "the second showBackLink ")
            try {
                if (!isAdded || context == null) {
                    AppLogger.d(TAG, " not add or context null !")
                    return
                }
                connectionCompleted = true
                showBackLinkOnly = justShowOrNot
                showConnectedBackLink()
            } catch (e: IllegalStateException) {
                AppLogger.w(TAG, "Fragment state error: " + e.message)
            } catch (e: Exception) {
                AppLogger.e(TAG, "Unexpected error in showCurrentState: " + e.message)
            }
        }

        /**
         * updateVideoForState runs before the title is set, so the image fallback, which shows
         * only the single image in this state, cannot overwrite the pairing instruction. For
         * models matched by isAirPods4 the generic instruction is replaced.
         */
        private fun showPressPairingButton() {
            //显示按压配对的界面
            resetViews()
            updateVideoForState()
            leftButton?.visibility = View.VISIBLE
            // 更新导航栏标题
            leftButton?.setText(StringIds.seui_pair_via_app)
            if (AirpodsUtilsHolder.isAirPods4(viewModel.getDeviceModel())) {
                leftButton?.setText(StringIds.press_case_button)
            }
        }

        /**
         * The connect button here does not pair directly: onPrimaryClicked moves to the
         * press-pairing view once Bluetooth is ready.
         */
        private fun showNotYourDevice() {
            resetViews()

            rightButton?.visibility = View.VISIBLE
            updateVideoForState()

            // 重置标题文本
            leftButton?.visibility = View.VISIBLE

            val airpodsName: String? = viewModel.getDeviceModel()
            if (!TextUtils.isEmpty(airpodsName)) {
                leftButton?.text = getString(StringIds.not_your_device_model, airpodsName)
            } else {
                leftButton?.setText(StringIds.not_your_device)
            }

            rightButton?.setText(StringIds.connect)
            rightButton?.setOnClickListener { onPrimaryClicked(it) }
        }

        /**
         * Reports a failed first pairing as result -1 with the time since the connect tap. The
         * video is hidden explicitly because resetViews leaves it alone and an earlier state may
         * have shown it.
         */
        private fun connectTimeout() {
            AppLogger.d(TAG, "connectTimeout start")
            if(firstPairing) {
                blueStatistics?.airpodsFirstPair(
                    mapOf(
                        "model" to viewModel.getDeviceModel().toString(),
                        "result" to -1,
                        "duration_ms" to (System.currentTimeMillis() - clickTime)  // 耗时（毫秒）
                    )
                )
            }
            resetViews()
            updateVideoForState()
            videoView?.visibility = View.INVISIBLE
            leftButton?.visibility = View.VISIBLE
            leftButton?.setText(StringIds.error_airpods_connectfailed)
            rightButton?.visibility = View.VISIBLE
            rightButton?.setText(StringIds.oplus_try_again)
            rightButton?.setOnClickListener {
                if (isBluetoothReady()) {
                    try {
                        viewModel.connectPairDevice()
                    } catch (e: SecurityException) {
                        AppLogger.exception(TAG, " permission not grant ! ", e)
                    }
                    // Shows the connecting view at once instead of waiting for the state callback.
                    showConnecting()
                }
            }
        }

        /**
         * Title-only view; updateVideoForState plays the connecting segment or falls back to the
         * single image.
         */
        private fun showConnecting() {
            AppLogger.d(TAG, "connecting AP start")
            resetViews()
            updateVideoForState()
            leftButton?.visibility = View.VISIBLE
            // 更新导航栏标题
            leftButton?.setText(StringIds.oplus_connecting)
        }

        /**
         * Per-state segment of the one video. Discovery plays 0 to 13350, then loops 6000 to
         * 13350; connecting starts at 2500 with the same loop; connected and back-link play 17000
         * to 24000 once and hold the last frame. Other states get the connected segment only in
         * back-link-only mode, otherwise null, which makes onVideoStart return without playing.
         */
        private fun getAnimationConfig(): AirpodsAnimationViewConfig? {
            val currentState = viewModel.getConnectionState()
            return when (currentState) {
                "STATE_DISCOVERY" ->
                    // 发现状态：从头播放并循环
                    AirpodsAnimationViewConfig(
                        startTime = 0,
                        endTime = 13350,
                        loop = true,
                        loopSeekTime = 6000
                    )

                "STATE_CONNECTING" ->
                    // 连接中：从连接动画开始循环
                    AirpodsAnimationViewConfig(
                        startTime = 2500,
                        endTime = 13350,
                        loop = true,
                        loopSeekTime = 6000
                    )

                "STATE_CONNECTED", "STATE_CONNECTED_BACKLINK" ->
                    // 已连接：播放连接完成动画，不循环
                    AirpodsAnimationViewConfig(
                        startTime = 17000,
                        endTime = 24000,
                        loop = false,
                        loopSeekTime = 17000
                    )

                else -> {
                    // 其他状态：根据showBackLinkOnly标志决定
                    if (showBackLinkOnly) {
                        AirpodsAnimationViewConfig(
                            startTime = 17000,
                            endTime = 24000,
                            loop = false,
                            loopSeekTime = 17000
                        )
                    } else {
                        null // 不播放动画
                    }
                }
            }
        }

    /**
     * Runs loadAnimationFile on the common pool; a thrown exception becomes a null result through
     * onAnimationFileError, so callers see either a File or null.
     */
    private fun loadAnimationFileAsync(): CompletableFuture<File?> {
            return CompletableFuture.supplyAsync(
                { loadAnimationFile() },
                MelodyExecutors.commonPool() //IO线程池执行
            ).exceptionally { throwable -> onAnimationFileError(throwable) }
        }

        /**
         * Returns the copy in app storage, first copying it from the fixed source path when it is
         * missing or empty. Data goes to a temporary file in the same folder that is then renamed
         * into place, so a half-written file never appears under the final name. After an IO
         * failure the target path is still returned, and callers check exists and length.
         */
        private fun loadAnimationFile(): File? {
            var outputStream: OutputStream? = null
            var inputStream: FileInputStream? = null
            var animationResourcesFile: File? = null
            var tempFile: File? = null

            try {
                val animationResourcesName: String = getAnimationResourceName()
                val animationFileFolder = File(
                    requireContext().filesDir.absolutePath, SAU_AIRPODS_ANIMATION_FOLDER
                )
                AppLogger.i(
                    TAG, "getAnimationResourcesFile: resourcesName: $animationResourcesName")
                animationResourcesFile = File(animationFileFolder, animationResourcesName)
                // A non-empty copy is reused without reading the source; the finally block still
                // runs but has nothing to close or delete.
                if (animationResourcesFile.exists() && animationResourcesFile.length() > 0) {
                    return animationResourcesFile
                }
                if (!animationFileFolder.exists()) {
                    AppLogger.i(TAG, "parentDir is no exists")
                    animationFileFolder.mkdirs()
                }
                tempFile = File.createTempFile(animationResourcesName, ".tmp", animationFileFolder)
                inputStream = FileInputStream(File(getAnimationPath()))
                outputStream = FileOutputStream(tempFile)
                val buffer = ByteArray(1024)
                var len: Int
                // Copies in 1 KB chunks until read returns 0 or -1.
                while ((inputStream.read(buffer).also { len = it }) > 0) {
                    outputStream.write(buffer, 0, len)
                }
                // Closed and nulled before the rename so the data is flushed and the finally block
                // does not close it again.
                outputStream.close()
                outputStream = null
                tempFile.renameTo(animationResourcesFile)
            } catch (e: IOException) {
                AppLogger.e(
                    TAG, "getAnimationResourcesFile occur exception: " + e.message)
            } finally {
                // 手动关闭 流
                try {
                    if (outputStream != null) {
                        outputStream.close()
                    }
                } catch (e: IOException) {
                    AppLogger.e(
                        TAG, "getAnimationResourcesFile occur exception: " + e.message + " when close outputStream")
                }

                try {
                    if (inputStream != null) {
                        inputStream.close()
                    }
                } catch (e: IOException) {
                    AppLogger.e(
                        TAG, "getAnimationResourcesFile occur exception: " + e.message + " when close inputStream")
                }
                // After a successful rename the temporary path no longer exists and delete does
                // nothing; after a failure it removes the partial copy.
                tempFile?.delete()
            }
            return animationResourcesFile
        }

        /**
         * Logs the failure and maps it to null for the exceptionally stage.
         */
        private fun onAnimationFileError(throwable: Throwable): File? {
            AppLogger.e(
                TAG, "getAnimationResourcesFile throw exception: " + throwable.message)
            return null
        }

        /**
         * Source location of the video in a fixed system directory; isAnimationFileReady checks
         * this path, not the copy.
         */
        private fun getAnimationPath(): String {
            return ("/data/oplus/common/sau_res/res/mydevice_airpods_config" + FILE_SPLIT + "airpods_config" + FILE_SPLIT + SAU_AIRPODS_ANIMATION_FOLDER
                    + FILE_SPLIT + getAnimationResourceName())
        }

        /**
         * Picks one of four names from the night-mode setting and whether the model is a Pro.
         */
        private fun getAnimationResourceName(): String {
            if (requireContext().resources.configuration.isNightModeActive) {
                return String.format(
                    AIRPODS_ANIMATION_PATH,
                    if (AirpodsUtilsHolder.isAirPodsPro(viewModel.getDeviceModel())) "pro_night" else "night"
                )
            } else {
                return String.format(
                    AIRPODS_ANIMATION_PATH,
                    if (AirpodsUtilsHolder.isAirPodsPro(viewModel.getDeviceModel())) "pro_light" else "light"
                )
            }
        }

        /**
         * Runs on the main executor once preparation yields a Uri. It seeks to startTime only when
         * the position lies outside the segment, so a state change inside the same range keeps
         * playing: a position of 8000 on entering connecting stays put because it lies within 2500
         * to 13350.
         */
        private fun onVideoStart(videoView: AirpodsVideoAnimationView) {
            val videoConfig = getAnimationConfig()
            if (videoConfig == null) {
                return
            }

            AppLogger.d(
                TAG,
                "onVideoStart,  startTime:" + videoConfig.startTime + ", endTime: " + videoConfig.endTime
            )
            val currentPosition = videoView.currentPosition
            if (currentPosition < videoConfig.startTime || currentPosition > videoConfig.endTime) {
                videoView.seekTo(videoConfig.startTime)
            }

            if (!videoView.isPlaying()) {
                videoView.start()
            }

            // 如果当前是发现状态，延迟显示发现VP信息
            val currentState = viewModel.getConnectionState()
            // Discovery controls appear two seconds after playback starts; an earlier pending post
            // is removed first so they are added once.
            if (currentState == "STATE_DISCOVERY") {
                // 延迟显示发现VP信息（2秒后）
                discoveryRunnable?.let { handler.removeCallbacks(it) }
                val runnable = Runnable { showDiscoveryAp() }
                discoveryRunnable = runnable
                handler.postDelayed(runnable, 2000)
            }

            scheduleVideoLoop(videoConfig)
        }

        // 检查视频播放位置的函数
        private fun checkVideoPosition(videoView: AirpodsVideoAnimationView, videoConfig: AirpodsAnimationViewConfig) {
            val currentPlayPos = videoView.currentPosition

            if (currentPlayPos + 16 > videoConfig.endTime) {
                AppLogger.d(TAG, "current video play complete")
                // 视频播放完成，根据配置处理后续逻辑
                if (videoConfig.loop) {
                    AppLogger.d(
                        TAG,
                        "start loop play... config.loopSeekTime: " + videoConfig.loopSeekTime
                    )
                    videoView.seekTo(videoConfig.loopSeekTime)
                    if (!videoView.isPlaying()) {
                        videoView.start()
                    }
                    // 启动下一次检查
                    scheduleVideoLoop(videoConfig)
                } else {
                    // 播放完毕后定格到结束帧
                    videoView.seekTo(videoConfig.endTime)
                    videoView.pause()
                }
            } else {
                // 继续监控视频播放状态
                scheduleVideoLoop(videoConfig)
            }
        }

        // 启动视频循环检查
        private fun scheduleVideoLoop(config: AirpodsAnimationViewConfig) {
            videoRunnable?.let { handler.removeCallbacks(it) }
            val view = videoView
            if (view != null && view.isShown) {
                videoRunnable = Runnable {
                    checkVideoPosition(view, config)
                }
                AppLogger.d(
                    TAG,
                    "current video during time: " + (config.endTime.toLong() - view.currentPosition)
                )
                videoRunnable?.let {
                    handler.postDelayed(
                        it,
                        config.endTime.toLong() - view.currentPosition
                    )
                }
            }
        }

        // 播放视频
        private fun playApVideo() {
            AppLogger.d(TAG, "playApVideo start")

            // 先加载动画文件，再检查文件是否可用
            loadAnimationFileAsync().thenAcceptAsync(
                { animationResourcesFile ->
                    if (animationResourcesFile == null || !animationResourcesFile.exists() || animationResourcesFile.length() <= 0) {
                        AppLogger.w(TAG, "animationResourcesFile not exists or empty")
                        updateForState(viewModel.getConnectionState())
                        return@thenAcceptAsync
                    }
                    videoView?.let { view ->
                        view.visibility = View.VISIBLE
                        adjustVideoLayout()
                        // 先取消之前的 future
                        videoFuture?.let { future ->
                            if (!future.isDone) {
                                future.cancel(true)
                            }
                        }

                        videoFuture = view.prepareVideo(animationResourcesFile)
                            .thenApplyAsync({ uri ->
                                onVideoStart(view)
                                uri
                            }, MelodyExecutors.mainExecutor())
                            ?.whenCompleteAsync { _, ex ->
                                if (ex != null) {
                                    AppLogger.d(TAG, "MediaPlayer set uri finish with error$ex")
                                } else {
                                    AppLogger.d(TAG, "MediaPlayer set uri finish success")
                                }
                            }
                    }
                }, MelodyExecutors.mainExecutor()
            )
                ?.whenComplete { _, throwable ->
                    if (throwable != null) {
                        AppLogger.d(TAG, "throw exception:" + throwable.message)
                    }
                }
        }

        // 自动消失方法（现在简单用作重置）
        private fun scheduleAutoDismiss(delayMillis: Long) {
            // 取消之前的自动消失任务
            cancelAutoDismiss()

            // 启动新的自动消失任务
            autoDismissJob = lifecycleScope.launch {
                delay(delayMillis)
                if (isActive) {
                    withContext(Dispatchers.Main) {
                        // 检查连接状态并重置到适当状态
                        val currentState = viewModel.getConnectionState()
                        // isConnected false or a discovery state both lead to the discovery
                        // images, drawn with their connect controls.
                        if (!viewModel.isConnected() || currentState == "STATE_DISCOVERY") {
                            // 如果蓝牙断开或处于发现状态，重置到发现状态
                            updateForState("STATE_DISCOVERY")
                        } else {
                            // 如果仍然连接，重新显示当前状态
                            showCurrentState()
                        }
                    }
                }
            }
        }

        // 取消自动消失方法
        private fun cancelAutoDismiss() {
            autoDismissJob?.cancel()
            autoDismissJob = null
        }


        /**
         * Opens the device settings screen with the resolved device as the device extra, then
         * closes the discovery dialog; nothing happens when Bluetooth is not ready or no device
         * resolves.
         */
        private fun onSettingsClicked(view: View) {
            if(isBluetoothReady()){
                if(viewModel.resolveBluetoothDevice() != null) {
                    var intent: Intent = Intent();
                    intent.setAction("com.oplus.mydevices.AIRPODS_SETTING");
                    intent.putExtra("device", viewModel.resolveBluetoothDevice());
                    activity?.let { ComponentUtils.startActivitySafe(it, intent) };
                    (activity as? AirpodsDiscoveryActivity)?.dismissDialog()
                }
            }
        }

        /**
         * Same flow as onSettingsClicked, preceded by a report of type 1, result 4 and the time
         * since createTime.
         */
        private fun onOpenSettingsClicked(view: View) {
            if(isBluetoothReady()){
                if(viewModel.resolveBluetoothDevice() != null) {
                    blueStatistics?.airpodsOpenLid(
                        mapOf(
                            "model" to viewModel.getDeviceModel().toString(),
                            "type" to 1,
                            "result" to 4,
                            "duration_ms" to (System.currentTimeMillis() - createTime)  // 耗时（毫秒）
                        )
                    )
                    var intent: Intent = Intent();
                    intent.setAction("com.oplus.mydevices.AIRPODS_SETTING");
                    intent.putExtra("device", viewModel.resolveBluetoothDevice());
                    activity?.let { ComponentUtils.startActivitySafe(it, intent) };
                    (activity as? AirpodsDiscoveryActivity)?.dismissDialog()
                }
            }
        }
        /**
         * The close report is sent on the IO dispatcher and does not block the click; the dialog is
         * dismissed after it. Close statistics measure from createTime, not clickTime.
         */
        private fun onCloseClicked(view: View) {
            AppLogger.d(TAG, "Close button clicked")
            lifecycleScope.launch(Dispatchers.IO) {
                requestPopCountAndTime()
            }
            // A close during a first pairing is reported as result 2.
            if(firstPairing) {
                blueStatistics?.airpodsFirstPair(
                    mapOf(
                        "model" to viewModel.getDeviceModel().toString(),
                        "result" to 2,
                        "duration_ms" to (System.currentTimeMillis() - createTime)  // 耗时（毫秒）
                    )
                )
            }
        }
        /**
         * True only when viewModel reports connected and the manager ready. When only the manager
         * is not ready, it launches the permission request as a side effect; every caller here is
         * a click handler.
         */
        private fun isBluetoothReady(): Boolean {
            if(!viewModel.isConnected()) {
                AppLogger.w(TAG, " bluetooth disable !");
                return false;
            } else if(!viewModel.isManagerReady()) {
                AppLogger.w(TAG, " permission disable !");
                requestBluetoothPermissions();
                return false;
            } else {
                return true;
            }
        }
        // 请求蓝牙权限
        private fun requestBluetoothPermissions() {
            try {
                permissionLauncher.launch(
                    arrayOf(
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN
                ))
            } catch (e: Exception) {
                AppLogger.e(TAG, "Failed to launch permission request: " + e.message)
            }
        }

        /**
         * Reports first-pair success as result 1 with the time since clickTime, then schedules a
         * redraw after five seconds. The host bottom sheet is made cancelable so the user can now
         * dismiss it, and the primary button becomes a settings shortcut.
         */
        fun showConnected() {
            AppLogger.d(TAG, "connected AP start")
            if(firstPairing) {
                blueStatistics?.airpodsFirstPair(
                    mapOf(
                        "model" to viewModel.getDeviceModel().toString(),
                        "result" to 1,  // 成功
                        "duration_ms" to (System.currentTimeMillis() - clickTime)  // 耗时（毫秒）
                    )
                )
            }
            resetViews()
            scheduleAutoDismiss(5000L)


            AppLogger.d(TAG, " connectedAp ")

            leftButton?.visibility = View.VISIBLE
            rightButton?.visibility = View.VISIBLE

            updateVideoForState()
            //設置可關閉彈窗
            try {
                // Any failure while locating the host sheet is logged and ignored, leaving its
                // cancel setting unchanged.
                val activity: AirpodsDiscoveryActivity? =
                    requireActivity() as? AirpodsDiscoveryActivity

                // 安全地获取 BottomSheetDialogFragment 并处理可能的空指针
                val bottomSheetDialog: androidx.fragment.app.DialogFragment? =
                    activity?.getBottomSheetFragment()

                // 检查获取的 BottomSheetDialog 是否为 null
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.setCancelable(true)
                } else {
                    AppLogger.w(TAG, "BottomSheetDialogFragment not found")
                }
            } catch (e: Exception) {
                AppLogger.e(TAG, "BottomSheetDialogFragment excetpion .. ")
            }

            // 绑定按钮监听器
            rightButton?.setOnClickListener({ onSettingsClicked(it) })
            rightButton?.setText(StringIds.airpods_settings)
            // 更新导航栏标题
            val format = resources.getString(StringIds.coui_transfer_connected_airpods)
            leftButton?.text = String.format(
                format, viewModel.getDeviceDisplayName(context)
            )
        }


        /**
         * View for a device that is already paired: clears firstPairing so no first-pair report
         * follows, starts battery reporting into updateBatteryInfo, hides the close text and shows
         * Done plus a settings button. The wider backlink margins set here are undone by the next
         * resetViews.
         */
        fun showConnectedBackLink() {
            AppLogger.d(TAG, "connectedBackLinkAp start")
            firstPairing = false
            resetViews()
            scheduleAutoDismiss(5000L)

            viewModel.startGetDeviceInfo(object : AirpodsDiscoveryViewModel.BatteryInfoListener {
                override fun onBatteryInfo(battery: IntArray?) {
                    updateBatteryInfo(battery)
                }
            })
            // 隐藏关闭按钮
            connectedView?.visibility = View.INVISIBLE
            leftButton?.visibility = View.VISIBLE
            rightButton?.visibility = View.VISIBLE
            secondaryButton?.visibility = View.VISIBLE
            // 更新视频状态
            updateVideoForState()
            secondaryButton?.setText(StringIds.airpods_settings)
            // 更新右侧按钮文本
            rightButton?.setText(StringIds.done)
            val changeModelName = viewModel.getDeviceDisplayName(context)
            AppLogger.d(TAG, "connectedBackLinkAp " + changeModelName?.let { AddressMasker.mask(it) })
            val format: String = resources.getString(StringIds.coui_transfer_connected_airpods)
            leftButton?.text = String.format(format, changeModelName)
            val layoutParams = contentLayout?.layoutParams as? ViewGroup.MarginLayoutParams
            if (layoutParams != null) {
                layoutParams.leftMargin = resources.getDimension(DimenIds.backlink_horizontal_margin).toInt()
                layoutParams.rightMargin = resources.getDimension(DimenIds.backlink_horizontal_margin).toInt()
                contentLayout?.setLayoutParams(layoutParams)
            }
            //設置可關閉彈窗
            try {
                val activity: AirpodsDiscoveryActivity? =
                    requireActivity() as? AirpodsDiscoveryActivity

                // 安全地获取 BottomSheetDialogFragment 并处理可能的空指针
                val bottomSheetDialog: androidx.fragment.app.DialogFragment? =
                    activity?.getBottomSheetFragment()

                // 检查获取的 BottomSheetDialog 是否为 null
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.setCancelable(true)
                } else {
                    AppLogger.w(TAG, "BottomSheetDialogFragment not found")
                }
            } catch (e: Exception) {
                AppLogger.e(TAG, "BottomSheetDialogFragment excetpion .. ")
            }

            // 绑定按钮监听器
            secondaryButton?.setOnClickListener{onOpenSettingsClicked(it)}

            rightButton?.setOnClickListener{onSecondaryClicked(it)}
        }

        /**
         * Done button: reports type 1, result 2 and the time since createTime, then closes the
         * dialog when hosted by AirpodsDiscoveryActivity.
         */
        private fun onSecondaryClicked(view: View) {
            blueStatistics?.airpodsOpenLid(
                mapOf(
                    "model" to viewModel.getDeviceModel().toString(),
                    "type" to 1,
                    "result" to 2,
                    "duration_ms" to (System.currentTimeMillis() - createTime)  // 耗时（毫秒）
                )
            )
            if(activity is AirpodsDiscoveryActivity){
                (activity as AirpodsDiscoveryActivity).dismissDialog()
            }
        }


        /**
         * Moves from the not-your-device view to the press-pairing instruction; pairing itself is
         * not started here.
         */
        private fun onPrimaryClicked(view: View) {
            if (isBluetoothReady()) {
                showPressPairingButton()
            }
        }

        /**
         * Adds to the existing bottom margin rather than setting it, so it relies on running once
         * per freshly inflated view, as onViewCreated does.
         */
        private fun applyNavigationMargin() {
            val context = requireContext()
            if ( DeviceLayoutUtils.isNavigationMode(context)) {
                AppLogger.d(TAG, "is in navigation_mode state , add bottom margin ")
                val layoutParams = contentLayout?.layoutParams as? ViewGroup.MarginLayoutParams
                layoutParams?.let { params ->
                    params.bottomMargin += resources.getDimensionPixelOffset(DimenIds.navigation_bottom_margin)
                    contentLayout?.layoutParams = params
                }
            }
        }

        /**
         * True only when the source video is non-empty and the portrait layout is in use, which
         * means portrait orientation or a tablet or open foldable. A phone in landscape gets false
         * even with the file present, so images are drawn instead.
         */
        private fun isAnimationFileReady(): Boolean {
            val file = File(getAnimationPath())
            val fileExist: Boolean = (file.exists() && file.length() > 0)
            val portrait: Boolean = resources != null &&
                    resources.configuration != null &&
                    resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

            val isShowVideoDevices: Boolean =DevicePropUtils.isTabletDevice() || DeviceLayoutUtils.isFoldOpen()
            Log.i(
                TAG,
                "isFileExists  fileExist = " + fileExist + " , portrait = " + portrait + " isShowVideoDevices = " + isShowVideoDevices
            )

            return fileExist && (portrait || isShowVideoDevices)
        }

        private fun isAirpodsMax(): Boolean {
            return AirpodsUtilsHolder.isAirPodsMax(viewModel.getDeviceModel())
        }


        /**
         * Sets a completion listener that records videoStartTime and reports the video duration,
         * then starts playback.
         */
        private fun startVideoView(videoView: AirpodsVideoAnimationView) {
            videoView.setOnCompletionListener {
                videoStartTime = System.currentTimeMillis()
                blueStatistics?.airpodsOpenLidVideo(videoView.duration)
            }
            videoView.start()
        }

        /**
         * Finishes the host activity only while this fragment is added and not detached.
         */
        private fun tryFinishOnError() {
            if (isAdded && !isDetached) {
                activity?.finish()
            }
        }

        /**
         * Sends the device address over IPC when one is known; cancellation and other failures are
         * logged. Dismissal switches back to the main thread because onCloseClicked runs this on
         * the IO dispatcher, and it happens whether or not the request succeeded.
         */
        private suspend fun requestPopCountAndTime() {
            try {
                vm.getDeviceAddress()?.let {
                    ipcManager.remoteRequest("method_airpods", "PARAMS_POP_CNT_AND_TIME", it)
                }
            } catch (e: CancellationException) {
                Log.e(TAG, "lifecycleScope already cancel")
            } catch (e: Exception) {
                Log.e(TAG, "uiIpcManager.remoteRequest error !")
            }
            withContext(Dispatchers.Main) {
                (activity as? AirpodsDiscoveryActivity)?.dismissDialog()
            }
        }

        /**
         * Supplier passed to the lazy blueStatistics property.
         */
        private object BlueStatisticsFactory : () -> BlueStatistics? {
            override fun invoke(): BlueStatistics? {
                return Statistics.create(BlueStatistics::class.java)
            }
        }

        /**
         * Completion handler for the early copy started in onCreate; it only logs.
         */
        private object AnimationResourcesCallback : BiConsumer<File?, Throwable> {
            override fun accept(v: File?, e: Throwable) {
                AppLogger.i(TAG, " getAnimationResourcesFile(): e: " + e.message)
            }
        }

        /**
         * Function stage that starts the video through startVideoView and passes the Uri on
         * unchanged.
         */
        private class PlayVideoUriCallback(
            private val fragment: AirPodsDialogContentFragment,
            private val videoView: AirpodsVideoAnimationView
        ) : Function<Uri?, Uri?> {
            override fun apply(uri: Uri?): Uri? {
                fragment.startVideoView(videoView)
                return uri
            }
        }

        /**
         * Logs the completion of a video preparation future, with the error message when there is
         * one.
         */
        private object PrepareVideoCallback : BiConsumer<Uri?, Throwable?> {
            override fun accept(v: Uri?, e: Throwable?) {
                AppLogger.i(TAG, " prepareVideoFileFuture complete: e: " + e?.message)
            }
        }

        /**
         * Permission dialog callback whose positive action starts pairing through vm; the other
         * two actions only log.
         */
        private inner class AirPodsPermissionCallback : BluetoothPermissionDialog.PermissionDialogCallback {
            override fun onPositive() {
                AppLogger.d(TAG, "onPermissionGranted")
                try {
                    vm.connectPairDevice()
                } catch (e: SecurityException) {
                    AppLogger.e(TAG, " permission not grant ! ", e)
                }
            }

            override fun onNegative() {
                AppLogger.d(TAG, "onPermissionDenied finish")
            }

            override fun onDismiss() {
                AppLogger.d(TAG, "onDialogDismissed finish")
            }
        }
    }
}
