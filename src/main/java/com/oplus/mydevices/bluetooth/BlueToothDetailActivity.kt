/*
 * Shows a bottom-sheet panel with the details of one Bluetooth device, picked by the extras of the
 * intent that starts or re-enters the activity. readIntentExtras copies those extras into fields
 * and a BlueToothViewModel, reads the live connect state and battery level, and reports any
 * mismatch with the intent's values as DeviceDetailPageEvent errors. showPanelFragment then hosts
 * AirpodsFragment or BlueToothPanelFragment in a bottom-sheet dialog fragment, but only while
 * BLUETOOTH_CONNECT and BLUETOOTH_SCAN are both held; otherwise they are requested first and the
 * result handler resumes the flow. Dismissing the sheet finishes the activity unless
 * skipDismissFinish is set, which is how dark-mode, size, fold and orientation changes rebuild the
 * sheet without closing the page.
 */
package com.oplus.mydevices.bluetooth

import android.Manifest
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.oplus.mydevices.deviceui.devicecard.BaseActivity
import app.core.AddressMasker
import app.core.ColorIds
import app.core.ColorUtils
import app.core.DarkModeUtils
import app.core.DeviceTypeUtils
import app.core.DimenRes2
import app.core.DisplayHelper
import app.core.Logger2
import androidx.core.app.ActivityCompat
import app.core.PermissionUtils
import app.core.ThemeHelper
import com.coui.appcompat.panel.COUIBottomSheetDialog
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.coui.appcompat.panel.COUIPanelMultiWindowUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.heytap.mydevices.core.bluetooth.AirpodsUtilsHolder
import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper
import com.heytap.mydevices.statistics.case_.DeviceDetailPageEvent
import com.oplus.mydevices.bluetooth.fragment.BlueToothPanelFragment
import com.oplus.mydevices.deviceui.devicecard.airpods.AirpodsFragment
import com.oplus.mydevices.deviceui.devicecard.viewmodel.BlueToothViewModel
import com.oplus.mydevices.domain.entities.device.BatteryInfo
import com.oplus.mydevices.domain.entities.device.BatteryType
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Holds at most one live sheet in mBottomSheetDialogFragment: every path that shows a new one
 * either returns early while one exists, or dismisses and clears it first.
 */
class BlueToothDetailActivity : BaseActivity() {
    /**
     * Null before the first show, after a forced reload or a dark-mode change clears it, and after
     * onDestroy; after recreation onCreate looks it up again by the tag "bottom sheet".
     */
    private var mBottomSheetDialogFragment: COUIBottomSheetDialogFragment? = null
    private var mDeviceMac = ""
    private var mDeviceType = ""
    private var mFromPackage = ""
    /**
     * Falls back to DEVICE_SECONDARY_TYPE_DEFAULT when the extra is missing; needReloadFragment
     * compares it with a fixed set of type codes.
     */
    private var mDeviceSecondaryType = DEVICE_SECONDARY_TYPE_DEFAULT
    /**
     * Connect state as the caller's intent gives it; it is only logged and compared with the live
     * state, while the view model gets the live one.
     */
    private var mConnectState = 0
    private var mDeviceTitle = ""
    private var mIconId: String = ""
    /**
     * Taken from the "mask" extra, -1 when absent, and handed to the view model as cardPosition.
     */
    private var mask: Int = -1
    /**
     * Assigned in readIntentExtras, so reading it before onCreate has run that method throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: BlueToothViewModel
    /**
     * Set only by the two permission-dialog methods; the remove-device branch of
     * onRequestPermissionsResult calls through it and skips the call while it is null.
     */
    private var mPanelFragment: BlueToothPanelFragment? = null
    /**
     * When true, the next dismissal neither closes the sheet on collapse nor finishes the
     * activity; the dismiss listener resets it to false, so it covers a single dismissal.
     */
    private var skipDismissFinish = false
    private var mIsDarkMode = false
    /**
     * Last orientation seen: set in onCreate and updated only when needReloadFragment triggers a
     * reload, so needReloadFragment reads it as the old value.
     */
    private var currentOrientation = 0
    /**
     * Recomputed in onCreate and on every configuration change, and exposed through
     * isPanelHeightLimited().
     */
    private var isPanelHeightLimited = false
    /**
     * Screen metrics and fold state are captured in onStart and overwritten by every
     * needReloadFragment call, so each configuration change is measured against the one before it.
     */
    private var mScreenWidthDp = 0
    private var mScreenHeightDp = 0
    private var mSmallestScreenWidthDp = 0
    private var mIsFolded = false
    /**
     * Own coroutine scope on the main dispatcher, cancelled in onDestroy; the SupervisorJob keeps
     * one failed battery check from cancelling later ones.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Passed on to BlueToothPanelFragment's permission dialog; the implementation in
     * onRequestPermissionsResult finishes the activity on denial or dismissal and only logs a
     * grant.
     */
    interface PermissionCallback {
        fun onPermissionGranted()
        fun onPermissionDenied()
        fun onDialogDismissed()
    }
    companion object {
        /**
         * Matched in onRequestPermissionsResult, where a full grant re-reads the extras and shows
         * the remove-device dialog; no request in this class uses it.
         */
        private const val ASDOT_BT_CONNECT_REQUEST_CODE = 3003
        /**
         * Used by requestBluetoothPermissions: a full grant shows the panel, and a denial shows
         * the open-permission dialog with a finishing callback.
         */
        private const val REQUEST_CODE_BT_CONNECT_SCAN = 1
        /**
         * Serves both as the intent default and as one of the secondary types that allow a reload
         * on rotation.
         */
        private const val DEVICE_SECONDARY_TYPE_DEFAULT = 2000
    }

    /**
     * 请求蓝牙扫描+连接权限
     */
    private fun requestBluetoothPermissions() {
        // The result arrives in onRequestPermissionsResult under REQUEST_CODE_BT_CONNECT_SCAN, and
        // the panel is not shown until then.
        ActivityCompat.requestPermissions(
            this, arrayOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN),
            REQUEST_CODE_BT_CONNECT_SCAN
        )
    }

    /**
     * 面板最大高度是否受限
     */
    fun isPanelHeightLimited(): Boolean {
        return isPanelHeightLimited
    }
    /**
     * True when the panel's maximum height for this configuration is below the
     * panelHeightThreshold dimension in pixels; e.g. a 900 px maximum against a 1000 px threshold
     * gives true. A null context or configuration gives false.
     */
    fun checkPanelHeightLimited(context: Context?, config: Configuration?): Boolean {
        if (context != null && config != null) {
            val panelMaxHeight = COUIPanelMultiWindowUtils.getPanelMaxHeight(context, config)
            val referenceHeight = context.resources.getDimensionPixelOffset(DimenRes2.panelHeightThreshold)
            return panelMaxHeight < referenceHeight
        } else {
            return false
        }
    }
    /**
     * 从Intent中解析电池信息列表
     * @param intent Intent对象
     * @return 电池信息列表，解析失败返回null
     */
    fun parseBatteryList(intent: Intent?): List<BatteryInfo>? {
        // A null intent, a missing or empty "device_battery" extra, JSON that fails to parse and a
        // parsed empty list all give null, so callers only have to test for null.
        if (intent == null) {
            return null
        }

        return try {
            val batteryJson = intent.getStringExtra("device_battery")
            if (!batteryJson.isNullOrEmpty()) {
                val gson = Gson()
                // The TypeToken keeps the generic element type, so Gson builds BatteryInfo objects
                // rather than maps.
                val type = object : TypeToken<List<BatteryInfo>>() {}.type
                // Gson returns null for a JSON null literal, which the check below catches.
                val batteryList = gson.fromJson<List<BatteryInfo>>(batteryJson, type)

                // 添加日志但不记录具体数据内容
                if (batteryList.isNullOrEmpty()) {
                    Logger2.logger.debugWithTag(
                        "BlueToothDetailActivity",
                        "Parsed battery list is null or empty"
                    )
                    null
                } else {
                    Logger2.logger.debugWithTag(
                        "BlueToothDetailActivity",
                        "Successfully parsed ${batteryList.size} battery items"
                    )
                    batteryList
                }
            } else {
                Logger2.logger.debugWithTag(
                    "BlueToothDetailActivity",
                    "Battery JSON is null or empty"
                )
                null
            }
        } catch (e: JsonSyntaxException) {
            Logger2.logger.errorWithTag(
                "BlueToothDetailActivity",
                "JSON syntax error while parsing battery list",
                e
            )
            null
        } catch (e: Exception) {
            Logger2.logger.errorWithTag(
                "BlueToothDetailActivity",
                "Unexpected error while parsing battery list",
                e
            )
            null
        }
    }
    /**
     * 配置改变时调用,重新加载Fragment
     */
    fun reloadFragment() {
        Logger2.logger.debugWithTag("BlueToothDetailActivity", "reloadFragment")
        // forceReload makes showPanelFragment dismiss and replace an existing sheet instead of
        // returning early; callers set skipDismissFinish first when a sheet exists, so that this
        // dismissal does not finish the activity.
        showPanelFragment(true)
    }

    /**
     * 读取Intent传递的参数
     */
    fun readIntentExtras() {
        // Runs from onCreate, onNewIntent and after a permission grant, and each run overwrites
        // the fields and the view-model values.
        val intent: Intent? = intent
        intent?.let {
            // String extras replace a field only when present, so a later intent without them
            // keeps earlier values; the int extras always overwrite, falling back to their
            // defaults.
            val deviceMacInfo: String? = intent.getStringExtra("device_mac_info")
            if (deviceMacInfo != null) {
                mDeviceMac = deviceMacInfo
            }
        }
        intent?.let {
            val deviceTitle: String? = intent.getStringExtra("device_title")
            if (deviceTitle != null) {
                mDeviceTitle = deviceTitle
            }
        }
        intent?.let {
            val deviceType: String? = intent.getStringExtra("device_type")
            if (deviceType != null) {
                mDeviceType = deviceType
            }
        }
        intent?.let {
            mask = intent.getIntExtra("mask", -1)
        }
        // Parsed once here and used for both the single-entry check and the Airpods battery check.
        val batteryList = parseBatteryList(intent)
        // referrer is the platform's referring Uri, and its string form becomes the view model's
        // packageName.
        mFromPackage = referrer.toString()
        intent?.let {
            mConnectState = intent.getIntExtra("device_connect_state", 0)
        }
        intent?.let {
            // 默认返回值是2000
            mDeviceSecondaryType = intent.getIntExtra(
                "device_secondary_type",
                DEVICE_SECONDARY_TYPE_DEFAULT
            )
        }
        intent?.let {
            val iconId: String? = intent.getStringExtra("model_id")
            if (iconId != null) {
                mIconId = iconId
            }
        }
        ThemeHelper.getInstance().attach(this)
        // ViewModelProvider returns the same BlueToothViewModel for this activity on repeated
        // calls, so running this method again updates one instance.
        viewModel = ViewModelProvider(this)[BlueToothViewModel::class.java]
        // The MAC and title pass through AddressMasker before they are logged.
        Logger2.logger.debugWithTag(
            "BlueToothDetailActivity",
            "setViewModelData, mMac = ${AddressMasker.maskMac(mDeviceMac)}" +
            ", mName = ${AddressMasker.maskName(mDeviceTitle)}" +
            ", connectstate = $mConnectState, " +
            "mDeviceSecondaryType = $mDeviceSecondaryType, " +
            "intent = $intent, data = ${this.intent.data}" +
            "  fromPackage $mFromPackage" +
            ",mIconId = $mIconId , mask = $mask" +
            " batteryInfo = $batteryList"
        )
        viewModel.setBluetoothMac(mDeviceMac)
        viewModel.deviceName = mDeviceTitle
        // Live state from the adapter, reduced to STATE_CONNECTED or STATE_DISCONNECTED; this
        // value, not the intent's, goes to the view model.
        val currentState = getCurrentBlueToothState(mDeviceMac)
        viewModel.setConnectState(currentState)
        // The battery level is read only for a connected device (2). Otherwise -1 is passed on as
        // the battery level.
        val percent = if (currentState == BluetoothProfile.STATE_CONNECTED) {
            OplusBluetoothAdapterWrapper.getBatteryLevel(mDeviceMac, true)
        } else {
            -1
        }
        viewModel.batteryLevel = percent
        viewModel.deviceSecondaryType = mDeviceSecondaryType
        viewModel.packageName = mFromPackage
        viewModel.deviceId = mIconId
        viewModel.cardPosition = mask

        //状态校验
        intent?.let {
            // E.g. an intent that claims 2 while the adapter reports disconnected (0) is reported
            // with code "2" and "state 2".
            if (currentState != mConnectState) {
                DeviceDetailPageEvent.deviceErrorValue(mDeviceType, "2",
                    "state $mConnectState")
            }
        }

        // Only a single-entry list is compared with the live level; e.g. an entry of 80 against a
        // live 75 reports code "1" with "value 80". For a disconnected device the level is -1, so
        // any other entry value is reported. Lists with more entries are left to
        // checkAirpodsBattery.
        if (!batteryList.isNullOrEmpty() && batteryList.size == 1) {
            if (batteryList[0].value != percent) {
                DeviceDetailPageEvent.deviceErrorValue(mDeviceType, "1",
                    "value ${batteryList[0].value}")
            }
        }

        // Launched on scope, so readIntentExtras returns before this comparison finishes.
        checkAirpodsBattery(batteryList, currentState)

    }
    /**
     * 显示权限打开对话框
     */
    fun showOpenPermissionDialog() {
        Logger2.logger.infoWithTag("BlueToothDetailActivity", "showOpenPermissionDialog")
        // A fresh BlueToothPanelFragment is created only to host the dialog and kept in
        // mPanelFragment, replacing any earlier one; this method does not put it into the sheet.
        mPanelFragment = BlueToothPanelFragment()
        mPanelFragment?.showOpenPermissionDialog(baseContext, this)
    }

    /**
     * 显示权限打开对话框（带回调）
     * 用于在权限结果弹窗中使用
     * @param callback 权限回调，用于处理权限授予/拒绝/弹窗关闭时的回调
     */
    fun showOpenPermissionDialogWithCallback(callback: PermissionCallback) {
        Logger2.logger.infoWithTag("BlueToothDetailActivity", "showOpenPermissionDialogWithCallback")
        // Same as showOpenPermissionDialog, but the callback lets the caller react to a grant, a
        // denial or the dialog closing.
        mPanelFragment = BlueToothPanelFragment()
        mPanelFragment?.showOpenPermissionDialogWithCallback(baseContext, this, callback)
    }
    /**
     * 开启Panel-Fragment
     * 根据mDeviceType属性的值来决定开启哪种Fragment
    */
    fun showPanelFragment(forceReload: Boolean = false) {
        Logger2.logger.debugWithTag("BlueToothDetailActivity", "showPanelFragment start")
        // A finishing or destroyed activity cannot show a dialog fragment, so the call is ignored.
        if (isDestroyed || isFinishing) {
            Logger2.logger.debugWithTag("BlueToothDetailActivity",
                "showPanelFragment failed, isDestroyed = $isDestroyed, isFinishing = $isFinishing")
            return
        }
        // Without forceReload an existing sheet stays, so repeated calls from onNewIntent and from
        // the deferred dark-mode block leave it in place.
        if (mBottomSheetDialogFragment != null) {
            Logger2.logger.debugWithTag(
                "BlueToothDetailActivity", "mBottomSheetDialogFragment != null",
            )
            if (forceReload) {
                // Set before dismiss so that the dismiss listener keeps the activity alive and
                // then clears the flag.
                skipDismissFinish = true
                mBottomSheetDialogFragment!!.dismiss()
                mBottomSheetDialogFragment = null
            } else {
                return
            }
        }
        try {
            val bottomSheetDialogFragment = COUIBottomSheetDialogFragment()
            // Airpods content is used when the address or the intent's type marks the device as
            // Airpods and AirpodsUtilsHolder reports support; e.g. type BT_AIRPODS without that
            // support still gets BlueToothPanelFragment.
            val mainPanelFragment = if ((OplusBluetoothAdapterWrapper.isAirpodsDeviceByAddress(mDeviceMac) ||
                (mDeviceType == DeviceType.BT_AIRPODS.typeName)) && AirpodsUtilsHolder.isAirPodsSupported()) AirpodsFragment() else BlueToothPanelFragment()
            bottomSheetDialogFragment.setMainPanelFragment(mainPanelFragment)
            // The sheet keeps a fixed height: no pull-up, no dragging, not shown at maximum
            // height, and no edge-to-edge layout.
            bottomSheetDialogFragment.setCanPullUp(false)
            bottomSheetDialogFragment.setDraggable(false)
            bottomSheetDialogFragment.setIsShowInMaxHeight(false)
            bottomSheetDialogFragment.setCouiPanelEdgeToEdgeEnable(false)
            bottomSheetDialogFragment.setBottomSheetDialogAnimatorListener(object :
                COUIBottomSheetDialog.BottomSheetDialogAnimatorListener {
                override fun onBottomSheetDialogExpanded() {
                    Logger2.logger.debugWithTag(
                        "BlueToothDetailActivity",
                        "onBottomSheetDialogExpanded"
                    )
                }

                override fun onBottomSheetDialogCollapsed() {
                    Logger2.logger.debugWithTag(
                        "BlueToothDetailActivity",
                        "onBottomSheetDialogCollapsed"
                    )
                    // Collapsing closes the sheet, which then finishes the activity through the
                    // dismiss listener, unless a reload is under way.
                    if (!skipDismissFinish) {
                        bottomSheetDialogFragment.dismiss()
                    }
                }
            })
            // Dismissal ends the whole activity, since the sheet is its only content; during a
            // reload the flag is consumed here instead.
            bottomSheetDialogFragment.setOnDismissListener {
                Logger2.logger.debugWithTag(
                    "BlueToothDetailActivity",
                    "setOnDismissListener, finishWithoutTransition"
                )
                if (!skipDismissFinish) {
                    finishWithoutTransition()
                } else {
                    skipDismissFinish = false
                }
            }
            mBottomSheetDialogFragment = bottomSheetDialogFragment
            mBottomSheetDialogFragment!!.show(supportFragmentManager, "bottom sheet")
            // Posted to the decor view because show() commits its fragment transaction
            // asynchronously, so dialog can still be null right after the call.
            window.decorView.post {
                if (mBottomSheetDialogFragment?.dialog is COUIBottomSheetDialog) {
                    (mBottomSheetDialogFragment!!.dialog as COUIBottomSheetDialog)
                            .setPanelBackgroundTintColor(ColorUtils.resolveAttrColor(this,
                                ColorIds.panelBackgroundTint
                            ))
                }
            }
            Logger2.logger.debugWithTag("BlueToothDetailActivity", "showPanelFragment success")
        } catch (e: IllegalStateException) {
            // State errors thrown by the fragment manager are logged and swallowed.
            Logger2.logger.debugWithTag("BlueToothDetailActivity", "showPanelFragment error = $e")
        }
    }

    override fun finish() {
        super.finish()
        Logger2.logger.debugWithTag("BlueToothDetailActivity","finish")
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Recomputes the panel height limit, then rebuilds the sheet on a dark-mode switch and, as a
     * separate check, when needReloadFragment reports a size, fold or orientation change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        isPanelHeightLimited = checkPanelHeightLimited(this, newConfig)
        // Dark mode is read from a context built from newConfig, so the check uses the new
        // night-mode setting.
        val configContext = createConfigurationContext(newConfig)
        val newDarkMode = DarkModeUtils.isDarkMode(configContext)
        val newOrientation = newConfig.orientation
        if (newDarkMode != mIsDarkMode) {
            Logger2.logger.debugWithTag(
                "BlueToothDetailActivity",
                "onConfigurationChanged newDarkMode $newDarkMode"
            )
            // The old sheet is dismissed without finishing the activity. reloadFragment below then
            // builds the new one at once, because the field is already null. When the deferred
            // block runs later, a sheet already exists, so showPanelFragment() without forceReload
            // returns early. With no sheet yet the flag stays clear, as nothing is dismissed.
            skipDismissFinish = mBottomSheetDialogFragment != null
            mBottomSheetDialogFragment?.dismiss()
            mBottomSheetDialogFragment = null
            // launchWhenStarted suspends the block until the lifecycle is at least STARTED.
            lifecycleScope.launchWhenStarted {
                if (PermissionUtils.hasBluetoothConnectPermission()
                    && PermissionUtils.hasBluetoothScanPermission()
                ) {
                    showPanelFragment()
                }
            }
            mIsDarkMode = newDarkMode
            reloadFragment()
        }
        Logger2.logger.debugWithTag(
            "BlueToothDetailActivity",
            "onConfigurationChanged, orientation = ${currentOrientation !=
                newOrientation}   $mDeviceType  $mDeviceMac ${(mDeviceType ==
                DeviceType.BT_AIRPODS.typeName)} ${DeviceTypeUtils.isFoldDevice()}"
        )
        // needReloadFragment also stores the new metrics, so it runs on every change, even after a
        // dark-mode reload.
        if (needReloadFragment(newConfig)) {
            // Set only when a sheet is there to dismiss; otherwise nothing would clear it.
            skipDismissFinish = mBottomSheetDialogFragment != null
            currentOrientation = newOrientation
            reloadFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.logger.debugWithTag("BlueToothDetailActivity","onCreate.")
        // Zero animation resources suppress the enter animation, matching finishWithoutTransition
        // on exit.
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        // Extras are read before the permission check, so the view model is filled even while
        // permissions are still pending.
        readIntentExtras()
        if (PermissionUtils.hasBluetoothConnectPermission()
            && PermissionUtils.hasBluetoothScanPermission()
        ) {
            // On recreation the fragment manager restores the sheet itself, so only the reference
            // is looked up by tag, and no second sheet is shown.
            if (savedInstanceState == null) {
                Logger2.logger.debugWithTag(
                    "BlueToothDetailActivity", "onCreate  savedInstanceState null")
                showPanelFragment()
            } else {
                Logger2.logger.debugWithTag(
                    "BlueToothDetailActivity", "onCreate savedInstanceState"
                )
                mBottomSheetDialogFragment = supportFragmentManager.findFragmentByTag(
                    "bottom sheet"
                ) as? COUIBottomSheetDialogFragment
            }
        } else {
            Logger2.logger.debugWithTag(
                "BlueToothDetailActivity", "onCreate: requestBluetoothPermissions")
            requestBluetoothPermissions()
        }
        // Baselines for later configuration comparisons; showPanelFragment above does not read
        // them.
        mIsDarkMode = DarkModeUtils.isDarkMode(this)
        currentOrientation = resources.configuration.orientation
        isPanelHeightLimited = checkPanelHeightLimited(this, resources.configuration)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops a battery check that is still running.
        scope.cancel()
        mBottomSheetDialogFragment?.dismiss()
        mBottomSheetDialogFragment = null
        mPanelFragment = null
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Kept as the activity's intent, which readIntentExtras below reads.
        intent?.let { setIntent(it) }
        Logger2.logger.debugWithTag("BlueToothDetailActivity", "onNewIntent, intent = $intent")
        // readIntentExtras below reads the same extras again; this try only catches
        // IllegalArgumentException thrown while reading them.
        try {
            intent?.let {
                val deviceMacInfo: String? = intent.getStringExtra("device_mac_info")
                if (deviceMacInfo != null) {
                    mDeviceMac = deviceMacInfo
                }
            }
            intent?.let {
                val deviceTitle: String? = intent.getStringExtra("device_title")
                if (deviceTitle != null) {
                    mDeviceTitle = deviceTitle
                }
            }
            intent?.let {
                mConnectState = intent.getIntExtra("device_connect_state", 0)
            }
            intent?.let {
                // 默认返回值是2000
                mDeviceSecondaryType = intent.getIntExtra(
                    "device_secondary_type",
                    DEVICE_SECONDARY_TYPE_DEFAULT
                )
            }
        } catch (e: IllegalArgumentException) {
            Logger2.logger.errorWithTag(
                "BlueToothDetailActivity",
                "onNewIntent IllegalArgumentException while extracting extras from intent",
                e
            )
        }
        // Re-runs the full read, including the view-model update and the consistency checks, for
        // the new device.
        readIntentExtras()
        if (PermissionUtils.hasBluetoothConnectPermission()
            && PermissionUtils.hasBluetoothScanPermission()
        ) {
            // A sheet that is already showing stays as it is, since showPanelFragment is called
            // without forceReload.
            showPanelFragment()
        } else {
            requestBluetoothPermissions()
        }
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Logger2.logger.infoWithTag(
            "BlueToothDetailActivity",
            "onRequestPermissionsResult"
        )
        // An empty grantResults, which the platform delivers when a request is cancelled, counts
        // as a denial in both branches.
        if (requestCode == ASDOT_BT_CONNECT_REQUEST_CODE) {
            if (grantResults.isNotEmpty()
                && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            ) {
                readIntentExtras()
                mPanelFragment?.showRemoveDeviceDialog()
            } else {
                showOpenPermissionDialog()
            }
        }
        if (requestCode == REQUEST_CODE_BT_CONNECT_SCAN) {
            if (grantResults.isNotEmpty()
                && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            ) {
                readIntentExtras()
                showPanelFragment()
            } else {
                // The callback finishes the activity when the user declines again or closes the
                // dialog.
                showOpenPermissionDialogWithCallback(
                    object : PermissionCallback {
                        // A grant is only logged here; this path does not show the panel.
                        override fun onPermissionGranted() {
                            Logger2.logger.debugWithTag(
                                "BlueToothDetailActivity",
                                "onPermissionGranted"
                            )
                        }

                        override fun onPermissionDenied() {
                            Logger2.logger.debugWithTag(
                                "BlueToothDetailActivity",
                                "onPermissionDenied finish"
                            )
                            this@BlueToothDetailActivity.finish()
                        }

                        override fun onDialogDismissed() {
                            Logger2.logger.debugWithTag(
                                "BlueToothDetailActivity",
                                "onDialogDismissed finish"
                            )
                            this@BlueToothDetailActivity.finish()
                        }
                    }
                )
            }
        }
    }

    /**
     * Baseline for needReloadFragment, taken again on each start.
     */
    override fun onStart() {
        super.onStart()
        val configuration = resources.configuration
        mScreenWidthDp = configuration.screenWidthDp
        mScreenHeightDp = configuration.screenHeightDp
        mSmallestScreenWidthDp = configuration.smallestScreenWidthDp
        mIsFolded = DisplayHelper.isFoldOpen()
    }

    /**
     * 判断是否需要重新加载 Fragment
     * @param configuration 新的配置信息
     * @return 如果需要重新加载返回 true
     */
    fun needReloadFragment(configuration: Configuration): Boolean {
        // Checks in order: any size or fold change reloads; otherwise an unchanged orientation
        // does not; an open fold device does not; otherwise only Airpods or the listed secondary
        // types reload. E.g. a rotation with unchanged dp sizes for secondary type 2005 on a
        // non-fold device returns false. The new values are stored before deciding, so the next
        // call compares against them.
        val oldOrientation = currentOrientation
        val newOrientation = configuration.orientation

        val screenSizeChanged = mScreenWidthDp != configuration.screenWidthDp  ||
            mScreenHeightDp != configuration.screenHeightDp ||
            mSmallestScreenWidthDp != configuration.smallestScreenWidthDp

        val isFoldOpen = DisplayHelper.isFoldOpen()
        // A fold change counts only on fold devices; mIsFolded holds the last
        // DisplayHelper.isFoldOpen() result.
        val foldOpenChanged = DeviceTypeUtils.isFoldDevice() && mIsFolded != isFoldOpen

        // Update stored values
        mScreenWidthDp = configuration.screenWidthDp
        mScreenHeightDp = configuration.screenHeightDp
        mSmallestScreenWidthDp = configuration.smallestScreenWidthDp
        mIsFolded = isFoldOpen

        if (screenSizeChanged || foldOpenChanged) {
            Logger2.logger.debugWithTag(
                "BlueToothDetailActivity",
                "ifNeedReloadFragment: return true (size/fold changed). " +
                "oldOrientation=$oldOrientation newOrientation=$newOrientation" +
                ", sizeChanged=$screenSizeChanged foldOpenChanged=$foldOpenChanged" +
                ", screenWidthDp=$mScreenWidthDp" +
                ", screenHeightDp=$mScreenHeightDp" +
                ", smallestScreenWidthDp=$mSmallestScreenWidthDp"
            )
            return true
        }

        if (oldOrientation == newOrientation) {
            // Orientation unchanged and size same => nothing to do
            return false
        }

        // On fold devices with the screen unfolded, skip the reload
        if (DeviceTypeUtils.isFoldDevice() && DisplayHelper.isFoldOpen()) {
            return false
        }


        // Reload for AirPods and the listed secondary device types
        val shouldReloadTablet =
            mDeviceType == DeviceType.BT_AIRPODS.typeName
            || OplusBluetoothAdapterWrapper.isAirpodsDeviceByAddress(mDeviceMac)
            || mDeviceSecondaryType == 2003
            || mDeviceSecondaryType == 2008
            || mDeviceSecondaryType == 2004
            || mDeviceSecondaryType == 2002
            || mDeviceSecondaryType == 2001
            || mDeviceSecondaryType == 2000

        return shouldReloadTablet
    }

    /**
     * 检查AirPods电池信息是否一致
     * @param batteryInfo 电池信息列表
     * @param currentBlueToothState 当前蓝牙状态
     */
    fun checkAirpodsBattery(batteryInfo: List<BatteryInfo>?, currentBlueToothState: Int) {
        // Checks only a connected Airpods device with a parsed battery list; the first mismatching
        // entry is reported and ends the check, so each call reports at most one error.
        scope.launch {
            val isAirpods = OplusBluetoothAdapterWrapper.isAirpodsDeviceByAddress(mDeviceMac) ||
                (mDeviceType == DeviceType.BT_AIRPODS.typeName)

            if (isAirpods && AirpodsUtilsHolder.isAirPodsSupported()) {
                // 2 is BluetoothProfile.STATE_CONNECTED, the value getCurrentBlueToothState
                // returns for a connected device.
                if (batteryInfo == null || currentBlueToothState != 2) {
                    return@launch
                }

                // The async result is indexed as single or left at 0, right at 1 and box at 2;
                // e.g. a RIGHT entry of 60 against 55 at index 1 reports "right 60". Entries of
                // any other battery type are not compared.
                val batteryInfoList = OplusBluetoothAdapterWrapper.getBatteryInfoAsync(mDeviceMac)
                for (item in batteryInfo) {
                    when (item.batteryType) {
                        ((BatteryType.BOX)) -> if (batteryInfoList[2] != item.value) {
                            DeviceDetailPageEvent.deviceErrorValue(mDeviceType, "1",
                                "box ${item.value}")
                            return@launch
                        }

                        ((BatteryType.SINGLE)) -> if (batteryInfoList[0] != item.value) {
                            DeviceDetailPageEvent.deviceErrorValue(mDeviceType, "1",
                                "single ${item.value}")
                            return@launch
                        }

                        ((BatteryType.LEFT)) -> if (batteryInfoList[0] != item.value) {
                            DeviceDetailPageEvent.deviceErrorValue(mDeviceType, "1",
                                "left ${item.value}")
                            return@launch
                        }

                        ((BatteryType.RIGHT)) -> if (batteryInfoList[1] != item.value) {
                            DeviceDetailPageEvent.deviceErrorValue(mDeviceType, "1",
                                "right ${item.value}")
                            return@launch
                        }

                        else -> {}
                    }
                }
            }
        }
    }
    /**
     * finishAfterTransition finishes the activity, running a return transition only if one is set;
     * the zero animations then suppress the window exit animation. The sheet's dismiss listener
     * uses this.
     */
    fun finishWithoutTransition() {
        Logger2.logger.debugWithTag("BlueToothDetailActivity","finishWithoutTransition")
        finishAfterTransition()
        overridePendingTransition(0, 0)
    }
    /**
     * Maps the adapter's ConnectState to platform values: CONNECTED gives STATE_CONNECTED (2) and
     * every other state gives STATE_DISCONNECTED (0). A null MAC is queried as an empty string.
     */
    fun getCurrentBlueToothState(currentMac: String?): Int {
        var currentBlueToothState = 0
        val state = OplusBluetoothAdapterWrapper.getConnectState(currentMac.orEmpty())
        Logger2.logger.infoWithTag(
            "BlueToothDetailActivity",
            "getCurrentBlueToothState" + ",Mac=${AddressMasker.maskMac(currentMac)}" +
                " connectState = $state"
        )
        when(state) {
            ConnectState.CONNECTED -> currentBlueToothState = BluetoothProfile.STATE_CONNECTED
            else -> {
                currentBlueToothState = BluetoothProfile.STATE_DISCONNECTED
            }
        }
        return currentBlueToothState
    }
}
