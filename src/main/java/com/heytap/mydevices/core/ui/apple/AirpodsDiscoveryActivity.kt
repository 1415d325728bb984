/*
 * Shows an AirPods discovery, pairing or back-link panel as a bottom sheet over an otherwise empty
 * activity, driven by the extras of each launch or new intent. onCreate and onNewIntent pass the
 * intent to parseIntent. parseIntent first gates on Bluetooth and permissions, then stores the
 * device data in the view model and calls createPanel. createPanel shows an
 * AirpodsBottomSheetDialog that wraps an AirPodsDialogFragment. The activity's changingOrientation
 * flag and the sheet's shouldNotDismissFinish flag decide whether dismissing the sheet also
 * finishes the activity, so code must set them before calling dismiss().
 */
package com.heytap.mydevices.core.ui.apple

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.heytap.mydevices.common.utils.DevicePropUtils
import com.heytap.mydevices.common.utils.DisplayUtils
import com.heytap.mydevices.core.R
import com.heytap.mydevices.core.bluetooth.AirpodsBluetoothManager
import com.heytap.mydevices.core.device.airpods.DeviceInfo
import com.heytap.mydevices.core.ui.viewmodel.AirpodsDiscoveryViewModel
import app.core.ThemeHelper
import app.core.AppLogger
import com.heytap.mydevices.core.ui.BaseActivity
import app.core.UiIpcManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.concurrent.CancellationException

class AirpodsDiscoveryActivity : BaseActivity() {
    /**
     * Set only after createPanel shows a new sheet and cleared when an existing tagged sheet is
     * replaced; it is dismissed on Bluetooth disable, on stop, on outside touch and from
     * dismissDialog.
     */
    private var bottomSheetFragment: AirpodsBottomSheetDialog? = null

    private var airPodsDialogFragment: AirPodsDialogFragment? = null
    /**
     * Records the last createPanel argument; onSaveInstanceState keeps state only while this is
     * true.
     */
    private var showBackLink = false

    private var bluetoothDevice: BluetoothDevice? = null
    private var deviceModel: String? = null
    private var deviceInfo: DeviceInfo? = null

    /**
     * Read by the sheet's onDismiss: while true, a dismissal keeps the activity alive, and
     * onDismiss then resets it to false.
     */
    private var changingOrientation = false
    val viewModel by viewModel<AirpodsDiscoveryViewModel>()
    private val uiIpcManager by inject<UiIpcManager>()


    /**
     * The granted map is ignored and readiness is re-checked through the view model; either way
     * the activity finishes and no panel is shown from this path.
     */
    private fun onBluetoothPermissionResult(granted: Map<String, Boolean>) {
        if (!viewModel.isManagerReady()) {
            AppLogger.d(TAG, " all permission not grant ! ")
            finish()
            return
        } else {
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    // Failures and cancellation are only logged, so finish() below still runs
                    // after any outcome of the request.
                    uiIpcManager.remoteRequest("method_airpods", "clean_paired_device", "")
                } catch (cancellationException: CancellationException) {
                    Log.e(TAG, "lifecycleScope already cancel")
                } catch (e: Exception) {
                    Log.e(TAG, "uiIpcManager.remoteRequest error !")
                }
                // Switches back to the main thread because finish() is a UI call.
                withContext(Dispatchers.Main) {
                    AppLogger.i(TAG, " all permission grant ! ")
                    finish()
                }
            }
        }
    }

    /**
     * Registered in a property initializer so the launcher exists before the activity starts,
     * which registerForActivityResult requires.
     */
    val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            onBluetoothPermissionResult(permissions)
        }

    //check bluetooth state and bluetooth permissions
    private fun checkBluetoothAndPermission(): Boolean {
        if (!viewModel.isConnected()) {
            AppLogger.w(TAG, " bluetooth disable !")
            return false
        }
        if (!viewModel.isManagerReady()) {
            AppLogger.w(TAG, " permission disable !")
            requestBluetoothPermissions()
            return false
        }
        return true
    }

    /**
     * A failed launch is logged and swallowed, leaving the activity open without a panel.
     */
    private fun requestBluetoothPermissions() {
        try {
            val permissions = arrayOf(
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN
            )
            permissionLauncher.launch(permissions)
        } catch (e: Exception) {
            AppLogger.w(TAG, "Failed to launch permission request: ${e.message}")
        }
    }


    /**
     * A device_info extra and a bluetooth_device/device_model pair are handled independently, so
     * one intent can create the panel twice: first without back-link, then with it.
     */
    private fun parseIntent(intent: Intent?) {
        if (null == intent) {
            AppLogger.i(TAG, "createPanel. intent == null")
            return
        }
        if (!checkBluetoothAndPermission()) {
            AppLogger.i(TAG, " is bluetooth permission do not grant !  ")
            return
        }

        if (intent.getParcelableExtra("device_info", DeviceInfo::class.java)
                .also { deviceInfo = it } != null
        ) {
            // For type 1 the panel is shown even when pair info already exists; only storing the
            // new info is skipped.
            if (deviceInfo!!.broadcastType == 1) {
                if (viewModel.getPairDeviceInfo() != null) {
                    AppLogger.i(
                        TAG,
                        "already contain pair device ! , do not response open broadcast ! "
                    )
                } else {
                    viewModel.setDeviceInfo(deviceInfo!!)
                }
                createPanel(false)
            } else {

                // For any other type, existing pair info makes the whole call return early, so the
                // back-link extras below are also ignored.
                if (viewModel.getPairDeviceInfo() != null) {
                    AppLogger.i(
                        TAG,
                        "already contain pair device !! , do not response this pair broadcast ! "
                    )
                    return
                }
                viewModel.setPairDeviceInfo(deviceInfo!!)
                createPanel(false)
            }
        }

        // Overwritten on every call, null included, so saved state reflects only the latest
        // intent.
        intent.getParcelableExtra("bluetooth_device", BluetoothDevice::class.java).also {
            bluetoothDevice = it
        }
        deviceModel = intent.getStringExtra("device_model")

        // Back-link needs both the device and the model; either one missing leaves the panel as it
        // is.
        bluetoothDevice?.let {
            if (deviceModel != null) {
                viewModel.setBackLinkDevice(it, deviceModel!!)
                createPanel(true)
            }
        }
    }

    /**
     * Set the orientation transformation state
     * @param changing Whether orientation is in transformation
     */
    fun setChangingOrientation(changing: Boolean) {
        this.changingOrientation = changing
    }

    override fun attachBaseContext(newBase: Context) {
        // The wrapped context is passed to super, so the activity's resources resolve through it.
        val context = DisplayUtils.createDensityContext(newBase)
        AppLogger.i(TAG, "attachBaseContext getDefaultDisplayContext ")
        super.attachBaseContext(context)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AppLogger.i(TAG, "onBackPressed.")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.i(TAG, "AirpodsDiscoveryActivity onCreate")
        AppLogger.i(
            TAG, "AirpodsDiscoveryViewModel. ${
                System.identityHashCode(viewModel).toString(16)
            }"
        )

        // A null bundle means a fresh launch; otherwise the activity is being recreated from state
        // saved in onSaveInstanceState.
        if (null == savedInstanceState) {
            try {
                parseIntent(intent)
            } catch (e: SecurityException) {
                AppLogger.e(TAG, "parseIntent.  SecurityException ", e)
            }
        } else {
            // restore the backlink state saved before the configuration change
            val device =
                savedInstanceState.getParcelable(
                    "bluetooth_device",
                    BluetoothDevice::class.java
                )
            val model = savedInstanceState.getString("device_model")
            val info =
                savedInstanceState.getParcelable("device_info", DeviceInfo::class.java)
            // Only device and info are required; a missing model still lets info-only state
            // through, but the back-link branch in parseIntent is then skipped.
            if (device == null && info == null) {
                AppLogger.w(TAG,
                    "The attributes obtained in savedInstanceState are incomplete, and the previous state should not be backlink. ")
                finish()
                return
            }
            AppLogger.i(TAG, " parse intent from savedInstanceState ")

            // Rebuilds an intent from the saved values so restoration reuses parseIntent,
            // including its Bluetooth and permission gate.
            val intent = Intent()
            intent.putExtra("bluetooth_device", device)
            intent.putExtra("device_model", model)
            intent.putExtra("device_info", info)

            try {
                parseIntent(intent)
            } catch (e: SecurityException) {
                AppLogger.e(TAG, "parseIntent.  SecurityException ", e)
            }
        }

        // Dismissing here leads to onDismiss, which finishes the activity unless one of the flags
        // was set beforehand.
        viewModel.addConnectionListener(object : AirpodsBluetoothManager.BluetoothStateListener {
            override fun onBluetoothEnabled() {
            }

            override fun onBluetoothDisabled() {
                AppLogger.i(TAG, " onBluetoothDisabled , dialog dissmiss !")
                bottomSheetFragment?.dismiss()
            }

        })
        ThemeHelper.getInstance().register(this)

    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.i(TAG, "AirpodsDiscoveryActivity onDestroy ")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        AppLogger.i(TAG, "onNewIntent. $intent")
        try {
            // A new intent either updates the existing content fragment or replaces the tagged
            // sheet, depending on the state checked in createPanel.
            parseIntent(intent)
        } catch (e: SecurityException) {
            AppLogger.e(TAG, "onNewIntent parseIntent.  SecurityException ", e)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        AppLogger.i(
            TAG,
            " onSaveInstanceState , isShowingBackLink $showBackLink isChangingConfigurations() ${isChangingConfigurations()} "
        )

        // State is saved only for a configuration change while back-link is shown; in any other
        // case a recreated activity finds no device or info and finishes.
        if (!showBackLink || !isChangingConfigurations()) {
            return
        }

        bluetoothDevice?.let {
            outState.putParcelable("bluetooth_device", it)
        }

        deviceModel?.let {
            outState.putString("device_model", it)
        }

        deviceInfo?.let {
            outState.putParcelable("device_info", it)
        }

        // The flags must be set before dismiss() so that onDismiss sees changingOrientation as
        // true, keeps the activity for recreation and resets the flag.
        if (bottomSheetFragment?.isVisible == true) {
            // 标记配置变更，避免销毁时误判为用户主动退出
            changingOrientation = true
            bottomSheetFragment?.setShouldNotDismissFinish(true)
            bottomSheetFragment?.dismiss()
        }
    }

    override fun onStop() {
        super.onStop()
        AppLogger.i(TAG, "AirpodsDiscoveryActivity onStop ")
        // Leaving the screen any other way dismisses the sheet, and with no flag set onDismiss
        // finishes the activity.
        if (!isFinishing && !isChangingConfigurations) {
            bottomSheetFragment?.dismiss()
        }
    }

    /**
     * 处理点击屏幕任意位置关闭Activity的逻辑
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The activity receives only touches that its views do not consume, so a press outside the
        // sheet ends the flow.
        event?.let {
            // 只处理ACTION_DOWN事件，避免处理其他事件类型
            if (it.action == MotionEvent.ACTION_DOWN) {
                AppLogger.i(TAG, " finish current activity")
                // Both flags are cleared first so the sheet's onDismiss finishes the activity
                // instead of treating the dismissal as a rotation.
                if (bottomSheetFragment?.isVisible == true) {
                    bottomSheetFragment?.setShouldNotDismissFinish(false)
                    changingOrientation = false
                    bottomSheetFragment?.dismiss()
                }
                finish()
                // Only ACTION_DOWN is consumed; move and up events fall through to the default
                // handling.
                return true // 返回true表示已处理
            }
        }

        // 所有其他事件(排除ACTION_DOWN)委托给系统处理
        return super.onTouchEvent(event)
    }


    /**
     * Either builds a new sheet and content pair, or updates the existing content fragment in
     * place when one is still referenced.
     */
    fun createPanel(showBackLink: Boolean) {
        AppLogger.i(TAG, "createPanel.")
        this.showBackLink = showBackLink

        // 检查是否已经存在相同的fragment，避免重复创建
        val existingFragment =
            supportFragmentManager.findFragmentByTag("airpods bottom dialog sheet") as? AirpodsBottomSheetDialog
        if (null != existingFragment) {
            AppLogger.i(TAG, "Removing existing fragment before creating new one")
            // 标记配置变更，避免被当作用户操作触发自动关闭
            changingOrientation = true
            // 移除现有的fragment
            supportFragmentManager.beginTransaction()
                .remove(existingFragment)
                .commit()

            // 清除引用
            bottomSheetFragment = null
            // Clearing this forces the branch below to build a fresh pair after a removal.
            airPodsDialogFragment = null
        }

        // Non-null here means an earlier call created the content and no tagged sheet was found to
        // remove.
        if (airPodsDialogFragment == null) {
            airPodsDialogFragment = AirPodsDialogFragment()
            val newBottomSheetFragment = AirpodsBottomSheetDialog().also {
                it.apply {
                    // The content fragment is attached before show() so the panel has its main
                    // view when the sheet is created.
                    setMainPanelFragment(airPodsDialogFragment!!)
                    setIsShowInMaxHeight(false)
                    setCouiPanelEdgeToEdgeEnable(true)
                    setHideDragViewHeight(1)
                    setDraggable(false)
                    // Not cancelable, so the sheet closes only through the explicit dismiss()
                    // calls in this activity.
                    setCancelable(false)
                }
            }
            AppLogger.i(TAG, "show airPodsDialogFragment.")

            newBottomSheetFragment.show(
                supportFragmentManager,
                "airpods bottom dialog sheet"
            )
            if (showBackLink) {
                AppLogger.i(TAG, "showBakcLink.")
                // Called on the new content fragment object right after show() has been requested.
                airPodsDialogFragment?.showBakcLink()
            }
            bottomSheetFragment = newBottomSheetFragment

        } else {
            if (showBackLink) {
                AppLogger.i(TAG, "showBakcLink.")
                //when fragment state already created , show backlink directly , not show discovering state.
                airPodsDialogFragment?.showBakcLink()
            } else {
                AppLogger.i(TAG, "showCurrentState.")
                airPodsDialogFragment?.showCurrentState()
            }
        }
    }

    fun dismissDialog() {
        AppLogger.i(TAG, "bottomSheetDialogFragment.dismissDialog.")
        bottomSheetFragment?.dismiss()
    }

    fun getBottomSheetFragment(): AirpodsBottomSheetDialog? {
        return bottomSheetFragment
    }

    fun isChangingOrientation(): Boolean {
        return changingOrientation
    }

    /**
     * Sized for tablet or phone when attached, and on dismissal decides whether the host activity
     * should finish.
     */
    class AirpodsBottomSheetDialog : COUIBottomSheetDialogFragment() {
        /**
         * Consumed once: onDismiss resets it to false after it has suppressed a finish.
         */
        @Volatile
        private var shouldNotDismissFinish: Boolean = false

        override fun dismiss() {
            super.dismiss()
            AppLogger.i(TAG, "calling dismiss dialog")
        }

        override fun onAttach(context: Context) {
            super.onAttach(context)
            // On tablets both fixed dimensions are applied; on phones the size depends on
            // orientation.
            if (DevicePropUtils.isTablet || DevicePropUtils.isTabletDevice()) {
                val width =
                    resources.getDimensionPixelOffset(R.dimen.airpods_dialog_tablet_width)
                val height =
                    resources.getDimensionPixelOffset(R.dimen.airpods_dialog_tablet_height)
                setHeight(height)
                setWidth(width)
                AppLogger.i(TAG, "TabletDevice change airpods dialog height . $height  $width")
            } else {
                var width = resources.getDimensionPixelOffset(R.dimen.airpods_dialog_width)
                var height = resources.getDimensionPixelOffset(R.dimen.airpods_dialog_height)
                // In portrait, only the height is applied; width is set to the screen width for
                // logging only.
                if (requireActivity().resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    val screenWidth = DisplayUtils.getScreenWidth(context)
                    // keep the dialog's aspect ratio at full screen width
                    height = (screenWidth / (width.toFloat() / height.toFloat())).toInt()
                    if (DisplayUtils.isGestureNavigationMode(context)) {
                        AppLogger.i(
                            TAG,
                            "is in navigation_mode state , add height for dialog height ! "
                        )
                        // Gesture navigation adds a further fixed dimension on top of the scaled
                        // height.
                        height += resources.getDimensionPixelOffset(R.dimen.airpods_dialog_navigation_height);
                    }
                    setHeight(height)
                    width = screenWidth
                } else {
                    setHeight(height)
                    setWidth(width)
                }
                AppLogger.i(TAG, "phone change airpods dialog width: $width, height: $height")
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
            AppLogger.i(TAG, "onDestroyView ")
        }

        override fun onDetach() {
            super.onDetach()
            AppLogger.i(TAG, "onDetach ")
        }

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)

            //orientation changing situation should not finish current activity or reset fragment.
            val discoveryActivity = requireActivity() as? AirpodsDiscoveryActivity
            AppLogger.d(
                TAG,
                "onDismiss changeOrientation ${discoveryActivity?.isChangingOrientation() ?: "error"}"
            )
            // Rotation takes precedence: the activity is kept and the flag is reset, while
            // shouldNotDismissFinish is left untouched.
            if (discoveryActivity != null && discoveryActivity.isChangingOrientation()) {
                //when detect orientation changing did finish, reset it!
                AppLogger.d(TAG, "dismiss for change orientation do not finish current activity !")
                discoveryActivity.setChangingOrientation(false)
            } else {
                // With neither flag set, the activity finishes and its exit animation is turned
                // off with zero transitions.
                if (!shouldNotDismissFinish) {
                    activity?.finish()
                    activity?.overridePendingTransition(0, 0)
                } else {
                    AppLogger.i(TAG, "dismiss dialog shouldNotDismissFinish will be false !")
                    shouldNotDismissFinish = false
                }
            }
        }

        fun setShouldNotDismissFinish(shouldNot: Boolean) {
            shouldNotDismissFinish = shouldNot
        }
    }

    companion object {
        /**
         * Shared as the log tag by the activity and the nested sheet.
         */
        const val TAG = "AirpodsDiscoveryActivity"
    }
}
