/*
 * Runs a settings screen for one paired earbud-style Bluetooth device. It resolves the device from
 * the launching intent, then shows its connection state, battery levels, noise-mode cards and
 * feature switches. Data comes in through callbacks registered with bluetoothViewModel in
 * setupListeners. Each callback returns early once the activity is finishing or destroyed, and
 * otherwise routes into updateBatteryInfo, updateCurrentFeature, updateFeatureSupport or the
 * connection views. User actions that send a value to the device first pass ensureBluetoothReady,
 * and a card click only marks its card selected when the view model's u call returns true. The
 * deviceModel field, filled by loadDeviceInfo or by the model callback, chooses between the
 * single-bar and the three-part battery layout and picks the model image.
 */
package com.heytap.mydevices.core.ui.apple

import aa.AppAlertDialogBuilder
import app.core.AppLogger
import app.core.ThemeHelper
import aa.AirpodsDeviceSupport
import app.core.BackgroundIds
import aa.BluetoothPermissionChecker
import aa.BluetoothViewModel
import app.core.ColorIds
import aa.ContextColors
import aa.DeviceNameHelper
import aa.DeviceTypes
import app.core.DimenIds
import app.core.IconIds
import app.core.ImageIds
import app.core.LayoutIds
import aa.NameFormatter
import aa.PermissionDialogHelper
import aa.PreferenceStore
import app.core.StringIds
import app.core.ViewIds

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.OplusBluetoothDevice
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView

import com.coui.appcompat.couiswitch.COUISwitch
import com.coui.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.COUICollapsableAppBarLayout
import com.google.android.material.appbar.COUICollapsingToolbarLayout
import com.heytap.mydevices.common.utils.DevicePropUtils
import com.heytap.mydevices.common.utils.DisplayUtils
import com.heytap.mydevices.common.utils.ToastUtils
import com.heytap.mydevices.core.bluetooth.AirpodsBluetoothManager
import com.heytap.mydevices.core.ui.BaseActivity
import com.oplus.bluetooth.OplusBluetoothExtendFeatureCallback

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Holds no state beyond the three fields below and the view model; everything else is read back
 * from bound views or from bluetoothViewModel when needed.
 */
class AirpodsSettingActivity : BaseActivity() {
    /**
     * Set only by handleIntent after the address has passed AirpodsDeviceSupport.e. It is later
     * handed to bluetoothViewModel.A on every onResume. It stays null after the activity is
     * recreated with a saved bundle, because onCreate then skips handleIntent.
     */
    private var bluetoothDevice: BluetoothDevice? = null
    /**
     * Written by loadDeviceInfo and by the d model callback. It is read by updateBatteryInfo to
     * choose a battery layout and by the card click handlers to choose the toast text, so it must
     * be set before those run for the right branch to be taken.
     */
    private var deviceModel: String? = null
    /**
     * Kept so showConfirmDialog can refuse to stack a second copy, and so onDestroy can dismiss a
     * dialog that is still open.
     */
    private var confirmDialog: AlertDialog? = null

    /**
     * Reached only from onRequestPermissionsResult when request code 1 comes back without every
     * permission granted; the callback passed in decides what happens after the dialog.
     */
    private fun showPermissionDialog(callback: PermissionDialogHelper.PermissionDialogCallback) {
        AppLogger.i(tag, "showOpenPermissionDialogWithCallback")
        PermissionDialogHelper.DialogManagerHolder.a().i(baseContext, this@AirpodsSettingActivity, callback)
    }

    /**
     * Read from the current resources on each access, so after onConfigurationChanged it already
     * reports the new orientation that adjustBatteryLayout switches on.
     */
    protected val screenOrientation: Int
        get() = this.getResources().getConfiguration().orientation

    /**
     * Clears the three-part left/right/case battery row. updateBatteryInfo calls this on every
     * update before deciding what to show, so views left over from an earlier update or an earlier
     * model do not stay visible.
     */
    protected fun hideBatteryViews() {
        primaryEarIcon.visibility = GONE
        rightBatteryText.visibility = GONE
        rightChargingIcon.visibility = GONE
        secondaryEarIcon.visibility = GONE
        leftBatteryText.visibility = GONE
        leftChargingIcon.visibility = GONE
        caseIcon.visibility = GONE
        boxBatteryText.visibility = GONE
        boxChargingIcon.visibility = GONE
        rightIcon.visibility = GONE
        leftIcon.visibility = GONE
        boxIcon.visibility = GONE
    }

    /**
     * Clears the single-bar battery layout; called next to hideBatteryViews at the start of every
     * battery update, so only the layout chosen for the current model ends up visible.
     */
    protected fun hidePrimaryBattery() {
        primaryBatteryLayout.visibility = GONE
        primaryPercentText.visibility = GONE
        primaryStatusIcon.visibility = GONE
    }

    /**
     * These views are bound by id to the activity_apple_airpods_setting layout, which onCreate
     * inflates before handleIntent or any init step touches them.
     */
    private val appBarLayout: COUICollapsableAppBarLayout by bindView(ViewIds.appBarLayout)
    private val toolbar: COUIToolbar by bindView(ViewIds.toolbar)
    private val collapsingToolbarLayout: COUICollapsingToolbarLayout by bindView(ViewIds.collapsingToolbarLayout)
    private val batteryContainer: LinearLayout by bindView(ViewIds.batteryContainer)
    private val nestedScrollView: NestedScrollView by bindView(ViewIds.nestedScrollView)
    private val featureTwoCard: LinearLayout by bindView(ViewIds.featureTwoCard)
    private val featureFourCard: LinearLayout by bindView(ViewIds.featureFourCard)
    private val featureOneCard: LinearLayout by bindView(ViewIds.featureOneCard)
    private val featureThreeCard: LinearLayout by bindView(ViewIds.featureThreeCard)
    private val statusText: TextView by bindView(ViewIds.statusText)
    private val boxBatteryText: TextView by bindView(ViewIds.boxBatteryText)
    private val leftBatteryText: TextView by bindView(ViewIds.leftBatteryText)
    private val primaryPercentText: TextView by bindView(ViewIds.primaryPercentText)
    private val rightBatteryText: TextView by bindView(ViewIds.rightBatteryText)
    private val modelText: TextView by bindView(ViewIds.modelText)
    private val actionText: TextView by bindView(ViewIds.actionText)
    /**
     * Obtained through the Koin viewModel delegate, which creates it lazily on first use and, like
     * any ViewModel, keeps it across configuration changes.
     */
    private val bluetoothViewModel: BluetoothViewModel by viewModel()
    private val connectedIndicator: View by bindView(ViewIds.connectedIndicator)
    private val primaryBatteryBar: ProgressBar by bindView(ViewIds.primaryBatteryBar)
    private val boxIcon: ImageView by bindView(ViewIds.boxIcon)
    private val leftIcon: ImageView by bindView(ViewIds.leftIcon)
    private val rightIcon: ImageView by bindView(ViewIds.rightIcon)

    private val autoEarDetectionSwitch: COUISwitch by bindView(ViewIds.autoEarDetectionSwitch)
    private val conversationAwarenessSwitch: COUISwitch by bindView(ViewIds.conversationAwarenessSwitch)
    private val featureFourIcon: ImageView by bindView(ViewIds.featureFourIcon)
    private val caseIcon: ImageView by bindView(ViewIds.caseIcon)
    private val secondaryEarIcon: ImageView by bindView(ViewIds.secondaryEarIcon)
    private val primaryEarIcon: ImageView by bindView(ViewIds.primaryEarIcon)
    private val boxChargingIcon: ImageView by bindView(ViewIds.boxChargingIcon)
    private val featureOneIcon: ImageView by bindView(ViewIds.featureOneIcon)
    private val leftChargingIcon: ImageView by bindView(ViewIds.leftChargingIcon)
    private val primaryStatusIcon: ImageView by bindView(ViewIds.primaryStatusIcon)
    private val featureTwoIcon: ImageView by bindView(ViewIds.featureTwoIcon)
    private val deviceModelIcon: ImageView by bindView(ViewIds.deviceModelIcon)
    private val rightChargingIcon: ImageView by bindView(ViewIds.rightChargingIcon)
    private val featureThreeIcon: ImageView by bindView(ViewIds.featureThreeIcon)
    private val extraLayout: LinearLayout by bindView(ViewIds.extraLayout)
    private val primaryBatteryLayout: LinearLayout by bindView(ViewIds.primaryBatteryLayout)
    private val conversationLayout: LinearLayout by bindView(ViewIds.conversationLayout)
    private val spatialAudioLayout: LinearLayout by bindView(ViewIds.spatialAudioLayout)
    private val connectingProgress: ProgressBar by bindView(ViewIds.connectingProgress)

    /**
     * Order matters here: the content view must exist before the bound views are used, and
     * listeners are set after initViews so the initial states written there come from stored
     * values rather than from callbacks.
     */
    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        ThemeHelper.getInstance().register(this)

        AppLogger.i(tag, " onCreate ")

        setContentView(LayoutIds.activity_apple_airpods_setting)

        // A non-null bundle means the activity is being restored, so the intent is not resolved
        // again; onResume then relies on bluetoothViewModel.h() to still hold a device.
        if (bundle == null) {
            handleIntent(getIntent())
        }

        initToolbar()
        initViews()
        setupListeners()
        adjustBatteryLayout()
    }

    /**
     * The confirm dialog is dismissed here because an Android dialog still showing when its
     * activity is destroyed leaks its window.
     */
    override fun onDestroy() {
        super.onDestroy()

        val manager = PermissionDialogHelper.DialogManagerHolder.a()
        manager.g()

        confirmDialog?.dismiss()
    }

    /**
     * A new intent delivered to this running instance goes through the same resolution as a fresh
     * start. Only the toolbar is rebuilt, inside handleIntent; the rest of the screen keeps what
     * initViews set.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        AppLogger.i(tag, " onNewIntent ")
        handleIntent(intent)
    }

    /**
     * Padding depends on orientation, so it is recomputed after every configuration change this
     * activity handles itself.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        adjustBatteryLayout()
    }

    /**
     * Called from onCreate and again from handleIntent once the device is handed to the view
     * model. The title is set at once from l().value and then kept current by the observer below.
     */
    private fun initToolbar() {
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.s(true)
        }

        toolbar.setNavigationIcon(IconIds.back_arrow)
        toolbar.setIsTitleCenterStyle(false)

        // Sets the title once from the value available at this moment, so the bar is not empty
        // before the observer's first delivery.
        collapsingToolbarLayout.title = bluetoothViewModel.l().value

        toolbar.setNavigationOnClickListener { view: View? -> finish() }

        val data = bluetoothViewModel.l()
        // The observer ignores its argument and rereads l().value, which is the value just
        // delivered, so the result is the same. It is tied to this activity's lifecycle.
        data.observe(this) { title: String? ->
            collapsingToolbarLayout.setTitle(bluetoothViewModel.l().value)
        }

        // The app bar starts expanded and is not auto-expanded later, so the large collapsing
        // title is what first shows.
        appBarLayout.enableAutoExpand(false)
        appBarLayout.setExpanded(true)
    }

    /**
     * Each margin is written back only when the inflated params are margin params; reassigning
     * layoutParams is what makes Android lay the view out again with the new margin.
     */
    private fun initViews() {
        val params = appBarLayout.layoutParams

        if (params is ViewGroup.MarginLayoutParams) {
            val marginParams = params
            // The app bar's top margin and the scroll view's bottom margin, set below, both take
            // the same DisplayUtils.l(this) value.
            marginParams.topMargin = DisplayUtils.l(this)
            appBarLayout.layoutParams = marginParams
        }

        val scrollParam = nestedScrollView.layoutParams

        if (scrollParam is ViewGroup.MarginLayoutParams) {
            val marginParams = scrollParam
            marginParams.bottomMargin = DisplayUtils.l(this)
            nestedScrollView.layoutParams = marginParams
            AppLogger.d(tag, "bottom margin . $marginParams")
        }

        // This hides the spatial audio title and row up front; updateFeatureSupport can make both
        // visible again later when its g() check passes.
        if (!AirpodsDeviceSupport.t()) {
            AppLogger.i(tag, "not support spatial audio! ")
            findViewById<AppCompatTextView>(ViewIds.spatialAudioTitle).visibility = GONE
            spatialAudioLayout.visibility = GONE
        }

        // n() equal to 1 gives true for the switch and any other value gives false, the same 1/0
        // encoding the switch's checked-change listener writes.
        val mode = AirpodsDeviceSupport.n()
        autoEarDetectionSwitch.R(mode == 1, false)

        // STATE_NONE matches neither override in updateBluetoothOperation, so the panel's enabled
        // state at start comes from bluetoothViewModel.o() alone.
        refreshConnectionViews()
        updateBluetoothOperation("STATE_NONE")
        loadDeviceInfo()
        // The card selected at start comes from k(): 1 to 4 select a card, and any other value
        // leaves all four unselected.
        updateCurrentFeature(bluetoothViewModel.k())
    }

    fun setupListeners() {
        // The click handler has an empty body; the switch's work happens in the checked-change
        // listener below.
        autoEarDetectionSwitch.setOnClickListener { view: View? -> this.onAutoEarClick(view) }
        autoEarDetectionSwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
                AppLogger.i(tag, "csAutoEarDetectionSwitch $z")

                if (!this@AirpodsSettingActivity.ensureBluetoothReady()) {
                    return
                }

                // Only when u(32, value) returns true is the value passed to y and stored under
                // SP_AIRPODS_DEVICE_WEAR_STATUS; a false result leaves both untouched. Checked
                // maps to 1 and unchecked to 0.
                if (bluetoothViewModel.u(32, if (z) 1 else 0)) {
                    bluetoothViewModel.y(if (z) 1 else 0)

                    PreferenceStore.i(
                        this@AirpodsSettingActivity,
                        "SP_AIRPODS_DEVICE_INFO",
                        "SP_AIRPODS_DEVICE_WEAR_STATUS",
                        if (z) 1 else 0
                    )
                }
            }
        })

        conversationAwarenessSwitch.setOnClickListener { view: View? -> this.onConversationClick(view) }
        conversationAwarenessSwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
                AppLogger.i(tag, "csConversationAwarenessSwitch $z")

                if (!this@AirpodsSettingActivity.ensureBluetoothReady()) {
                    return
                }

                // Unlike the auto-ear switch, the return value of u is not checked here and
                // nothing is stored; loadDeviceInfo later reads the same key 16 through
                // getExtendFeatureStatus.
                bluetoothViewModel.u(16, if (z) 1 else 0)
            }
        })

        spatialAudioLayout.setOnClickListener { view: View? -> this.onSpatialAudioClick(view) }
        statusText.setOnClickListener { view: View? -> this.onBluetoothToggleClick(view) }

        // Every callback in this object, except d's first log line, checks isFinishing and
        // isDestroyed first, so no view is touched while the activity is being torn down.
        bluetoothViewModel.t(object : AirpodsBluetoothManager.e {
            override fun h(wearStatusMask: Int) {
                if (this@AirpodsSettingActivity.isFinishing || this@AirpodsSettingActivity.isDestroyed) {
                    AppLogger.w(tag, "Activity is finishing or destroyed, skipping getWearStatus")
                    return
                }
                // Passes the mask to the same y that the auto-ear switch feeds with 0 or 1.
                bluetoothViewModel.y(wearStatusMask)
            }

            override fun a(values: IntArray) {
                if (this@AirpodsSettingActivity.isFinishing || this@AirpodsSettingActivity.isDestroyed) {
                    AppLogger.w(tag, "Activity is finishing or destroyed, skipping battery update")
                    return
                }
                // updateBatteryInfo drops arrays that are null or shorter than 6, so a short array
                // from this path changes nothing.
                updateBatteryInfo(values)
            }

            override fun b(wearStatus: Int) {
                if (this@AirpodsSettingActivity.isFinishing || this@AirpodsSettingActivity.isDestroyed) {
                    AppLogger.w(tag, "Activity is finishing or destroyed, skipping getWearStatus")
                    return
                }
                bluetoothViewModel.x(wearStatus)
            }

            override fun i(featureValue: Int) {
                if (this@AirpodsSettingActivity.isFinishing || this@AirpodsSettingActivity.isDestroyed) {
                    AppLogger.w(tag, "Activity is finishing or destroyed, skipping featureConversationCallback")
                    return
                }
                // Values other than 0 and 1 are logged and ignored inside
                // updateConversationAwarenessSwitch.
                updateConversationAwarenessSwitch(featureValue)
            }

            override fun g(mask: Int) {
                if (this@AirpodsSettingActivity.isFinishing || this@AirpodsSettingActivity.isDestroyed) {
                    AppLogger.w(tag, "Activity is finishing or destroyed, skipping featureMaskCallback")
                    return
                }
                // Re-evaluates every section's visibility from the new mask; see
                // updateFeatureSupport.
                updateFeatureSupport(mask)
            }

            override fun c(featureValue: Int) {
                if (this@AirpodsSettingActivity.isFinishing || this@AirpodsSettingActivity.isDestroyed) {
                    AppLogger.w(tag, "Activity is finishing or destroyed, skipping featureNoiseCallback")
                    return
                }
                // Only values 1 to 4 change the selected card; other values leave the current
                // selection in place.
                updateCurrentFeature(featureValue)
            }

            override fun f(featureValue: Int) {
                if (this@AirpodsSettingActivity.isFinishing || this@AirpodsSettingActivity.isDestroyed) {
                    AppLogger.w(tag, "Activity is finishing or destroyed, skipping featureWearCallback")
                    return
                }
            }

            // 设备模型回调，用于获取和设置deviceModel字段
            override fun d(deviceModel: String) {
                // This log runs before the finishing check, so the model is logged even when the
                // rest of the callback is skipped.
                AppLogger.d(tag, "Device model callback: $deviceModel")
                if (this@AirpodsSettingActivity.isFinishing || this@AirpodsSettingActivity.isDestroyed) {
                    AppLogger.w(tag, "Activity is finishing or destroyed, skipping ModelCallback")
                    return
                }
                // The field is set before the icon update so that later battery updates and card
                // toasts already use the new model.
                this@AirpodsSettingActivity.deviceModel = deviceModel
                // 根据设备型号更新UI图标
                updateModelIcon(deviceModel)
            }

            override fun e(value: Int) {
                if (this@AirpodsSettingActivity.isFinishing || this@AirpodsSettingActivity.isDestroyed) {
                    AppLogger.w(tag, "Activity is finishing or destroyed, skipping getWearStatus")
                    return
                }
                AppLogger.i(tag, "setDeviceInfoListener $value")

                // Bit 0 is read as left and bit 1 as right, and higher bits are ignored. For
                // example, value 2 gives left 0, right 1, and value 7 gives left 1, right 1.
                val left = value and 0x1
                val right = (value shr 1) and 0x1

                bluetoothViewModel.w(left, right)
            }
        })

        // The battery array layout given by the log below is left, right, box, leftStatus,
        // rightStatus, boxStatus; updateBatteryInfo reads the same indices 0 to 5.
        bluetoothViewModel.q(object : OplusBluetoothExtendFeatureCallback() {
            override fun onBatteryLevelChangedCallback(device: BluetoothDevice?, values: IntArray?) {
                if (this@AirpodsSettingActivity.isFinishing || this@AirpodsSettingActivity.isDestroyed) {
                    AppLogger.w(tag, "Activity is finishing or destroyed, skipping onBatteryLevelChangedCallback")
                    return
                }
                // Null arrays and arrays shorter than 6 are dropped before logging, so the index
                // reads in the log line cannot go out of range.
                if (values != null && values.size >= 6) {
                    AppLogger.i(
                        tag,
                        "battery info chagne left " + values[0] + ", right " + values[1] + " , box " + values[2] + " ,leftStatus " + values[3] + " , rightStatus " + values[4] + " , boxStatus " + values[5]
                    )
                    updateBatteryInfo(values)
                }
            }

            override fun onNoiseModeChangedCallback(device: BluetoothDevice?, noiseMode: Int) {
                if (this@AirpodsSettingActivity.isFinishing || this@AirpodsSettingActivity.isDestroyed) {
                    AppLogger.w(tag, "Activity is finishing or destroyed, skipping onNoiseModeChangedCallback")
                    return
                }
                AppLogger.i(tag, "onNoiseModeChangedCallback $noiseMode")
                // Uses the same 1-to-4 mapping as the c callback and the cards' own clicks.
                updateCurrentFeature(noiseMode)
            }

            override fun onWearStatusChangedCallback(
                device: BluetoothDevice?,
                leftWearStatus: Int,
                rightWearStatus: Int
            ) {
                if (this@AirpodsSettingActivity.isFinishing || this@AirpodsSettingActivity.isDestroyed) {
                    AppLogger.w(tag, "Activity is finishing or destroyed, skipping onWearStatusChangedCallback")
                    return
                }
                // Reaches the same w as the e callback, but with two separate values instead of
                // two bits of one mask.
                bluetoothViewModel.w(leftWearStatus, rightWearStatus)
                AppLogger.i(tag, " leftwearstatus " + leftWearStatus + " rightwearstatus " + rightWearStatus + " ")
            }
        })

        // Connected and bonded states enable the panel. Disconnected, bond-none, timeout and
        // start-bond states disable it. Bonding and any unlisted string change nothing.
        // refreshConnectionViews then rereads j() rather than using the state passed in, so its
        // texts follow the view model.
        bluetoothViewModel.s(object : AirpodsBluetoothManager.d {
            override fun a(state: String, device: BluetoothDevice) {
                if (this@AirpodsSettingActivity.isFinishing || this@AirpodsSettingActivity.isDestroyed) {
                    AppLogger.w(tag, "Activity is finishing or destroyed, skipping stateCallback")
                    return
                }
                when (state) {
                    "STATE_CONNECTED", "STATE_BONDED" -> {
                        updateBluetoothOperation("STATE_CONNECTED")
                        refreshConnectionViews()
                    }

                    "STATE_DISCONNECTED", "STATE_BOND_NONE", "STATE_START_BOND_TIMEOUT", "STATE_START_BOND" -> {
                        updateBluetoothOperation("STATE_DISCONNECTED")
                        refreshConnectionViews()
                    }

                    "STATE_BONDING" -> {}
                }
            }
        })

        // Each card handler sends a mode value from 1 to 4 and marks its icon selected only when
        // the send reports success.
        featureTwoCard.setOnClickListener { view: View? -> this.onFeatureTwoClick(view) }
        featureFourCard.setOnClickListener { view: View? -> this.onFeatureFourClick(view) }
        featureOneCard.setOnClickListener { view: View? -> this.onFeatureOneClick(view) }
        featureThreeCard.setOnClickListener { view: View? -> this.onFeatureThreeClick(view) }
    }

    // 调整当前布局
    protected fun adjustBatteryLayout() {
        // When r() is true and neither d() nor c() is, padding is left as the layout defined it
        // and none of the logic below runs.
        if (DevicePropUtils.r() && !DeviceTypes.d() && !DeviceTypes.c()) {
            AppLogger.i(tag, " adjustBatteryLayout isPhoneDevice do not change layout ! ")
            return
        }

        // Starts from the default start padding, which the orientation branch may replace and the
        // c() check below can restore.
        var paddingStart = resources.getDimension(DimenIds.content_padding_start).toInt()

        AppLogger.i(tag, " adjustBatteryLayout paddingStart $paddingStart")

        // Example: in landscape, when both C() and d() are true, DimenIds.content_padding_start_landscape is replaced by
        // DimenIds.content_padding_start_large, because the d() check runs last. ORIENTATION_UNDEFINED keeps DimenIds.content_padding_start.
        when (screenOrientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                AppLogger.i(tag, "ORIENTATION_PORTRAIT")
                // In portrait one padding value covers both C() and d(), unlike landscape, where
                // each has its own value.
                if (DevicePropUtils.C() || DeviceTypes.d()) {
                    paddingStart = resources.getDimension(DimenIds.content_padding_start_portrait).toInt()
                }
            }

            Configuration.ORIENTATION_LANDSCAPE -> {
                AppLogger.i(tag, "ORIENTATION_LANDSCAPE")
                if (DevicePropUtils.C()) {
                    paddingStart = resources.getDimension(DimenIds.content_padding_start_landscape).toInt()
                }
                if (DeviceTypes.d()) {
                    paddingStart = resources.getDimension(DimenIds.content_padding_start_large).toInt()
                }
            }

            Configuration.ORIENTATION_UNDEFINED -> AppLogger.i(tag, "ORIENTATION_UNDEFINED")
        }

        // Type c always ends on DimenIds.content_padding_start, whatever the orientation chose above.
        if (DeviceTypes.c()) {
            paddingStart = resources.getDimension(DimenIds.content_padding_start).toInt()
        }

        AppLogger.i(tag, " adjustBatteryLayout paddingStart after $paddingStart")

        // Only start padding is set; top, end and bottom are forced to 0, which replaces any other
        // padding the layout gave batteryContainer.
        batteryContainer.setPadding(paddingStart, 0, 0, 0)
    }

    /**
     * statusText is not touched here, so the connect/disconnect control stays clickable while the
     * panel is disabled.
     */
    private fun enablePanel(enable: Boolean) {
        AppLogger.i(tag, "enablePanel $enable")

        this.autoEarDetectionSwitch.isEnabled = enable
        conversationAwarenessSwitch.isEnabled = enable
        spatialAudioLayout.isEnabled = enable

        // Cards lose both clickability and enabled state so that no card's click listener fires
        // while disabled.
        featureTwoCard.isClickable = enable
        featureTwoCard.isEnabled = enable

        featureFourCard.isClickable = enable
        featureFourCard.isEnabled = enable

        featureOneCard.isClickable = enable
        featureOneCard.isEnabled = enable

        featureThreeCard.isClickable = enable
        featureThreeCard.isEnabled = enable

        // A disabled panel is drawn at 60 percent opacity on its three containers; enabled
        // restores full opacity.
        val alpha = if (enable) 1.0f else 0.6f
        conversationLayout.setAlpha(alpha)
        spatialAudioLayout.setAlpha(alpha)
        extraLayout.setAlpha(alpha)
    }

    /**
     * Checks run in a fixed order: when m() is false only the Bluetooth-off dialog appears and p()
     * is not consulted. Every caller abandons its action on false; nothing retries it after the
     * dialog or the permission flow ends.
     */
    fun ensureBluetoothReady(): Boolean {
        if (!bluetoothViewModel.m()) {
            showConfirmDialog()
            return false
        }

        if (!bluetoothViewModel.p()) {
            AppLogger.d(tag, " permission not grant ")
            val manager = PermissionDialogHelper.DialogManagerHolder.a()
            manager.h(this)
            return false
        }

        return true
    }

    /**
     * Registered as a property initializer because Android requires registerForActivityResult to
     * be called before the activity reaches STARTED.
     */
    private val bluetoothEnableLauncher =
        registerForActivityResult<Intent, ActivityResult>(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            onBluetoothResult(result)
        }

    /**
     * The system enable-Bluetooth prompt's result only reaches onBluetoothResult, which logs it;
     * nothing on screen is refreshed from this path.
     */
    fun requestEnableBluetooth() {
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        this.bluetoothEnableLauncher.launch(enableBtIntent)
    }

    /**
     * Returns all four cards to the normal background and unselected state; selectFeature relies
     * on this so that at most one card is selected at a time.
     */
    private fun resetFeatureSelection() {
        featureTwoIcon.setBackgroundResource(BackgroundIds.feature_normal_background)
        featureTwoIcon.isSelected = false

        featureFourIcon.setBackgroundResource(BackgroundIds.feature_normal_background)
        featureFourIcon.isSelected = false

        featureOneIcon.setBackgroundResource(BackgroundIds.feature_normal_background)
        featureOneIcon.isSelected = false

        featureThreeIcon.setBackgroundResource(BackgroundIds.feature_normal_background)
        featureThreeIcon.isSelected = false
    }

    /**
     * Does nothing when the view model has no device yet. Stored info for the address provides
     * both the model and the feature mask; the fallback reads only the model from the extended
     * device, which leaves the section visibility as the layout and initViews set it.
     */
    private fun loadDeviceInfo() {
        val device = bluetoothViewModel.h()
        if (device != null) {
            val deviceInfo = AirpodsDeviceSupport.h(device.getAddress())

            if (deviceInfo != null) {
                AppLogger.d(tag, "deviceInfo from native -> " + " " + deviceInfo)

                updateModelIcon(deviceInfo.deviceModel)
                deviceModel = deviceInfo.deviceModel
                updateFeatureSupport(deviceInfo.supportedFeatures)
            } else {
                val oplusDevice = OplusBluetoothDevice(device)
                val model = oplusDevice.deviceModel
                deviceModel = model
                updateModelIcon(model)
            }

            // Runs in both branches, so the conversation switch is synced from status key 16, the
            // key its own listener writes.
            val oplusDevice = OplusBluetoothDevice(device)
            val state = oplusDevice.getExtendFeatureStatus(16)
            updateConversationAwarenessSwitch(state)
        }
    }

    /**
     * s() is tried before o(), so a model passing both gets the pro image; a model matching
     * neither, or null if the checks accept it, gets the default image.
     */
    private fun updateModelIcon(deviceModel: String?) {
        if (AirpodsDeviceSupport.s(deviceModel)) {
            deviceModelIcon.setImageResource(ImageIds.airpods_pro_model_image)
        } else if (AirpodsDeviceSupport.o(deviceModel)) {
            deviceModelIcon.setImageResource(ImageIds.airpods_max_model_image)
        } else {
            deviceModelIcon.setImageResource(ImageIds.airpods_model_image)
        }
    }

    private fun showConfirmDialog() {
        // A dialog that is still showing is kept as it is rather than replaced, so repeated taps
        // while Bluetooth is off open only one dialog.
        if (confirmDialog != null && confirmDialog!!.isShowing()) {
            AppLogger.d(tag, "showConfirmDialog, checked: is dialog showing. return")
            return
        }

        confirmDialog = AppAlertDialogBuilder(this)
            .setTitle(getString(StringIds.bluetooth_off_title))
            .setMessage(getString(StringIds.bluetooth_off_message))
            .setNegativeButton(getString(StringIds.cancel), null)
            .setPositiveButton(getString(StringIds.turn_on)) { dialog: DialogInterface?, which: Int ->
                if (BluetoothPermissionChecker.f(Manifest.permission.BLUETOOTH_CONNECT) || BluetoothPermissionChecker.f(Manifest.permission.BLUETOOTH_ADMIN)) {
                    requestEnableBluetooth()
                } else {
                    AppLogger.w(tag, " open bluetooth faild ! ")
                }
            }
            .setCancelable(true)
            .create()
        confirmDialog?.show()
    }

    /**
     * values holds left, right and case levels at indices 0 to 2 and their charging flags at 3 to
     * 5. Both layouts are cleared first, then the s(deviceModel) check picks the single-bar layout
     * or the three-part row.
     */
    private fun updateBatteryInfo(values: IntArray?) {
        if (values == null || values.size < 6) {
            return
        }
        // Made visible on every accepted update, which undoes the INVISIBLE set by
        // refreshConnectionViews or by updateFeatureSupport when its d() check fails.
        batteryContainer.visibility = VISIBLE
        val leftBattery = values[0]
        val rightBattery = values[1]
        val caseBattery = values[2]
        val leftCharging = values[3]
        val rightCharging = values[4]
        val caseCharging = values[5]
        hidePrimaryBattery()
        hideBatteryViews()

        if (AirpodsDeviceSupport.s(deviceModel)
        ) {
            // The single-bar views show only when D(values) passes. The status icon's visibility
            // is then set again below from the left charging flag alone.
            val primaryVisibility = if (AirpodsDeviceSupport.D(values)) VISIBLE else GONE
            val batteryStatus = AirpodsDeviceSupport.C(deviceModel, values)
            primaryBatteryLayout.visibility = primaryVisibility
            primaryPercentText.visibility = primaryVisibility
            primaryStatusIcon.visibility = primaryVisibility

            // The single-bar layout shows only the left value, index 0, both as text and as the
            // bar's progress.
            primaryPercentText.text = leftBattery.toString()
            primaryBatteryBar.progress = leftBattery

            val colorStateList = ContextColors.d(this, ColorIds.switch_track_color)
            // The switch_track_color tint is applied only when the first entry of C's result is 1.
            if (batteryStatus[0] == 1) {
                primaryBatteryBar.progressTintList = colorStateList
            }
            primaryStatusIcon.visibility = if (leftCharging == 1) VISIBLE else GONE
        } else {
            val isLeftPresent: Boolean = AirpodsDeviceSupport.A(values)
            val isRightPresent: Boolean = AirpodsDeviceSupport.E(values)
            val isCasePresent: Boolean = AirpodsDeviceSupport.y(values)

            val leftVisibility = if (isLeftPresent) VISIBLE else GONE
            val rightVisibility = if (isRightPresent) VISIBLE else GONE
            val caseVisibility = if (isCasePresent) VISIBLE else GONE

            // The right group uses primaryEarIcon and the left group uses secondaryEarIcon.
            primaryEarIcon.visibility = rightVisibility
            rightBatteryText.visibility = rightVisibility
            rightChargingIcon.visibility = rightVisibility
            secondaryEarIcon.visibility = leftVisibility
            leftBatteryText.visibility = leftVisibility
            leftChargingIcon.visibility = leftVisibility
            caseIcon.visibility = caseVisibility
            boxBatteryText.visibility = caseVisibility
            boxChargingIcon.visibility = caseVisibility

            boxBatteryText.text = caseBattery.toString()
            leftBatteryText.text = leftBattery.toString()
            rightBatteryText.text = rightBattery.toString()

            // The charging icon appears only for flag 1 with a level above 0. For example,
            // caseCharging 1 with caseBattery 0 shows no charging icon, and boxIcon then depends
            // on x(0). The same rule applies to left and right below.
            if (caseCharging == 1 && caseBattery > 0) {
                boxIcon.visibility = GONE
                boxChargingIcon.visibility = VISIBLE
            } else {
                boxChargingIcon.visibility = GONE
                boxIcon.visibility = if (AirpodsDeviceSupport.x(caseBattery)) VISIBLE else GONE
            }

            if (leftCharging == 1 && leftBattery > 0) {
                leftIcon.visibility = GONE
                leftChargingIcon.visibility = VISIBLE
            } else {
                leftChargingIcon.visibility = GONE
                leftIcon.visibility = if (AirpodsDeviceSupport.x(leftBattery)) VISIBLE else GONE
            }

            if (rightCharging == 1 && rightBattery > 0) {
                rightIcon.visibility = GONE
                rightChargingIcon.visibility = VISIBLE
            } else {
                rightChargingIcon.visibility = GONE
                rightIcon.visibility = if (AirpodsDeviceSupport.x(rightBattery)) VISIBLE else GONE
            }
        }
        AppLogger.d(tag, "updateBatteryInfo Battery updated: box=$caseBattery, left=$leftBattery, right=$rightBattery")
    }

    /**
     * The state string can only override o(): STATE_CONNECTED forces enabled, STATE_DISCONNECTED
     * forces disabled, and any other string or null keeps o().
     */
    private fun updateBluetoothOperation(state: String?) {
        val connected = bluetoothViewModel.o()
        var open = connected

        if ("STATE_CONNECTED" == state) {
            open = true
        }

        if ("STATE_DISCONNECTED" == state) {
            open = false
        }

        AppLogger.i(tag, "updateBluetoothOperation $open")

        if (open) {
            AppLogger.i(tag, "updateBluetoothOperation $open")
            enablePanel(true)
        } else {
            enablePanel(false)
        }
    }

    /**
     * Everything is first hidden and the battery row set INVISIBLE, which keeps its space in the
     * layout, then the views for state j() are shown. A later battery update makes the row visible
     * again.
     */
    private fun refreshConnectionViews() {
        statusText.visibility = GONE
        connectingProgress.visibility = GONE
        connectedIndicator.visibility = GONE
        actionText.visibility = GONE

        batteryContainer.visibility = INVISIBLE

        val state = bluetoothViewModel.j()

        when (state) {
            "STATE_CONNECTED" -> {
                actionText.visibility = VISIBLE
                statusText.visibility = VISIBLE
                connectedIndicator.visibility = VISIBLE

                actionText.setText(StringIds.connected_action)
                statusText.setText(StringIds.connected_title)
            }

            "STATE_START_BOND" -> {
                connectingProgress.visibility = VISIBLE
                actionText.visibility = VISIBLE
                actionText.setText(StringIds.connecting_title)
            }

            "STATE_DISCONNECTED" -> {
                actionText.visibility = VISIBLE
                statusText.visibility = VISIBLE
                statusText.setText(StringIds.disconnected_title)
                actionText.setText(StringIds.disconnected_action)
            }

            "STATE_START_BOND_TIMEOUT" -> {
                actionText.visibility = VISIBLE
                statusText.visibility = VISIBLE
                statusText.setText(StringIds.disconnected_title)
                actionText.setText(StringIds.disconnected_hint)
            }

            else -> {
                actionText.visibility = VISIBLE
                statusText.visibility = VISIBLE
                statusText.setText(StringIds.disconnected_title)
                actionText.setText(StringIds.disconnected_action)
            }
        }
    }

    /**
     * Accepts only 0 or 1 and skips the call when the switch already matches, so a repeated value
     * from the callback changes nothing.
     */
    private fun updateConversationAwarenessSwitch(state: Int) {
        if (state != 1 && state != 0) {
            AppLogger.e(tag, " ConversationAwarenessSwitch is $state , wrong state")
            return
        }

        if (conversationAwarenessSwitch.isChecked == (state == 1)) {
            AppLogger.i(tag, " ConversationAwarenessSwitch is ${conversationAwarenessSwitch.isChecked} dont change again !")
            return
        }

        conversationAwarenessSwitch.R(if (state == 1) true else false, false)
    }

    /**
     * The parcelable "device" extra is used first; "address" is only looked up through i() when
     * that extra is missing. Every failure path calls finish(), which does not end onCreate; the
     * init steps there still run after this returns.
     */
    private fun handleIntent(getIntent: Intent?) {
        if (getIntent == null) {
            AppLogger.e(tag, "need intent data ! ")
            finish()
            return
        }

        var device =
            getIntent.getParcelableExtra("device", BluetoothDevice::class.java)

        val address = getIntent.getStringExtra("address")
        // An empty or missing address with no device falls through to the null check below, which
        // finishes the activity.
        if (device == null && !TextUtils.isEmpty(address)) {
            device = bluetoothViewModel.i(address!!)
            if (device == null) {
                AppLogger.i(tag, "get device null from address ! ")
                finish()
                return
            }
        }

        if (device == null) {
            AppLogger.e(tag, "bluetooth device is null ! this activity need it ! ")
            finish()
            return
        }

        //only support airpods device
        if (!AirpodsDeviceSupport.e(device.getAddress())) {
            AppLogger.e(tag, "it's not airpods devices ! this activity will finish ! ")
            finish()
            return
        }

        bluetoothDevice = device

        try {
            // A SecurityException from r is logged and the method carries on, so the name logging
            // and the toolbar setup below still run.
            bluetoothViewModel.r(device, this)
        } catch (e: SecurityException) {
            AppLogger.e(tag, "setAirpodsDevice ", e)
        }

        val name = DeviceNameHelper.b(device)
        // The name is only logged, after formatting by NameFormatter.b, or logged as "null" when b
        // returned null.
        AppLogger.i(tag, "airpods device name is " + (name?.let { NameFormatter.b(it) } ?: "null"))

        // Reruns the toolbar setup after r, so the title taken from l().value is read once the
        // device has been handed over.
        initToolbar()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        AppLogger.i(tag, "onRequestPermissionsResult")

        // Only request code 1 is handled. An empty grantResults, as Android returns for a
        // cancelled request, counts as not granted and leads to the explanation dialog.
        when (requestCode) {
            1 -> {
                val allPermissionsGranted =
                    grantResults.isNotEmpty() && grantResults.all { result: Int -> result == PackageManager.PERMISSION_GRANTED }

                if (allPermissionsGranted) {
                    AppLogger.d(tag, " permission all granted ")
                } else {
                    // 显示权限说明对话框
                    this.showPermissionDialog(object : PermissionDialogHelper.PermissionDialogCallback {
                        // Each dialog callback only logs; none of them finishes the activity or
                        // repeats the request.
                        override fun b() {
                            AppLogger.d(tag, "onPermissionDenied finish")
                        }

                        override fun a() {
                            AppLogger.d(tag, "onPermissionGranted")
                        }

                        override fun c() {
                            AppLogger.d(tag, "onDialogDismissed finish")
                        }
                    })
                }
            }

            else -> {}
        }
    }

    private fun onBluetoothResult(result: ActivityResult?) {
        AppLogger.i(tag, " bluetooth open result " + result + " ")
    }

    /**
     * A null h() starts finish(), but the method still continues; the device read below is checked
     * for null again before use.
     */
    public override fun onResume() {
        super.onResume()

        if (bluetoothViewModel.h() == null) {
            AppLogger.i(tag, "onResume do not have device ! finish this activity ! ")
            finish()
        }

        // Passes the field set by handleIntent, which is null after a restore from a saved bundle.
        bluetoothViewModel.A(bluetoothDevice, this@AirpodsSettingActivity)

        val device = bluetoothViewModel.h()
        if (device != null) {
            var model = StringIds.airpods_model

            // Shows StringIds.airpods_model_repaired only when AirpodsDeviceSupport.k returns exactly "fix" for the
            // address. Otherwise it shows StringIds.airpods_model.
            if (AirpodsDeviceSupport.k(device.address) == "fix") {
                model = StringIds.airpods_model_repaired
            }

            modelText.setText(model)
        }
    }

    fun onAutoEarClick(view: View?) {
    }

    private fun onConversationClick(view: View?) {
    }

    /**
     * Sends an explicit intent to the com.heytap.mydevices package with the address under
     * "mac_address"; nothing happens when the view model holds no device.
     */
    private fun onSpatialAudioClick(view: View?) {
        val device = bluetoothViewModel.h()
        if (device != null) {
            val extra = Intent("com.oplus.mydevices.AIRPODS_SPATIAL_AUDIO")

            extra.setPackage("com.heytap.mydevices")
            extra.putExtra("mac_address", device.address)

            startActivity(extra)
        }
    }

    /**
     * STATE_CONNECTED goes to g(), STATE_START_BOND does nothing, and every other state, including
     * null, goes to z().
     */
    private fun onBluetoothToggleClick(view: View?) {
        if (!ensureBluetoothReady()) {
            return
        }

        val state = bluetoothViewModel.j()
        if ("STATE_CONNECTED" == state) {
            AppLogger.i(tag, " disconnect airpods ")
            bluetoothViewModel.g()
        } else if ("STATE_START_BOND" == state) {
            AppLogger.i(tag, " do nothing.. ")
        } else {
            AppLogger.i(tag, " startConnectAirpods ")
            bluetoothViewModel.z()
        }
    }

    /**
     * F turns the mask into one object whose checks set each section below; h() is also sent to
     * bluetoothViewModel.v before any view changes.
     */
    protected fun updateFeatureSupport(mask: Int) {
        val supportInfo = AirpodsDeviceSupport.F(mask)
        AppLogger.i(tag, "updateFeatureSupport -> $supportInfo")
        bluetoothViewModel.v(supportInfo.h())
        if (!supportInfo.d()) {
            // Only hides; a later battery callback makes the row visible again through
            // updateBatteryInfo.
            batteryContainer.visibility = INVISIBLE
        }

        if (!supportInfo.f()) {
            findViewById<TextView>(ViewIds.noiseControlTitle).visibility = GONE
            conversationLayout.visibility = GONE
        } else {
            findViewById<TextView>(ViewIds.noiseControlTitle).visibility = VISIBLE
            conversationLayout.visibility = VISIBLE

            // featureFourCard changes only when f() passes; when f() fails it keeps whatever
            // visibility it had.
            featureFourCard.visibility = if (supportInfo.c()) VISIBLE else GONE
        }

        // The g() check can show the spatial audio title and row again after initViews hid them
        // when t() failed.
        if (!supportInfo.g()) {
            findViewById<TextView>(ViewIds.spatialAudioTitle).visibility = GONE
            spatialAudioLayout.visibility = GONE
        } else {
            findViewById<TextView>(ViewIds.spatialAudioTitle).visibility = VISIBLE
            spatialAudioLayout.visibility = VISIBLE
        }

        if (!supportInfo.h()) {
            findViewById<View?>(ViewIds.conversationDivider).visibility = GONE
            findViewById<View?>(ViewIds.featureDivider).visibility = GONE
        } else {
            findViewById<View?>(ViewIds.conversationDivider).visibility = VISIBLE
            findViewById<View?>(ViewIds.featureDivider).visibility = VISIBLE
        }

        // ViewIds.featureDivider is set by both the h() block and this one. This block runs later and wins, so
        // h() true with e() false hides it.
        if (!supportInfo.e()) {
            findViewById<View?>(ViewIds.featureDivider).visibility = GONE
            findViewById<View?>(ViewIds.spatialAudioDivider).visibility = GONE
        } else {
            findViewById<View?>(ViewIds.featureDivider).visibility = VISIBLE
            findViewById<View?>(ViewIds.spatialAudioDivider).visibility = VISIBLE
        }

        // ViewIds.featureSection stays visible while either e() or h() is supported.
        if (!supportInfo.e() && !supportInfo.h()) {
            findViewById<View?>(ViewIds.featureSection).visibility = GONE
        } else {
            findViewById<View?>(ViewIds.featureSection).visibility = VISIBLE
        }

        // featureOneCard is the only card whose visibility depends on a().
        if (!supportInfo.a()) {
            AppLogger.i(tag, "The current device does not support noise reduction shutdown function " + supportInfo.a())
            featureOneCard.visibility = GONE
        } else {
            AppLogger.i(tag, "The current device support noise reduction shutdown function")
            featureOneCard.visibility = VISIBLE
        }
    }

    /**
     * 1 to 4 map to cards one to four; any other value leaves the current selection as it is.
     */
    protected fun updateCurrentFeature(mode: Int) {
        AppLogger.i(tag, "updateCurrentFeature -> $mode")
        when (mode) {
            1 -> selectFeature(ViewIds.featureOneIcon)
            2 -> selectFeature(ViewIds.featureTwoIcon)
            3 -> selectFeature(ViewIds.featureThreeIcon)
            4 -> selectFeature(ViewIds.featureFourIcon)
        }
    }

    protected fun onFeatureTwoClick(view: View?) {
        // n() is checked before ensureBluetoothReady here, so when n() fails the toast appears
        // even while Bluetooth is off.
        if (bluetoothViewModel.n()) {
            if (!ensureBluetoothReady()) {
                return
            }
            if (bluetoothViewModel.u(4, 2)) {
                selectFeature(ViewIds.featureTwoIcon)
            }
        } else {
            // Models passing s() get the model-specific not-supported text; all others get the
            // generic one.
            val msgId: Int =
                if (AirpodsDeviceSupport.s(this.deviceModel)) StringIds.feature_not_supported_on_model else StringIds.feature_not_supported
            ToastUtils.a(getString(msgId))
        }
    }

    fun onFeatureFourClick(view: View?) {
        // Unlike onFeatureTwoClick, readiness is checked before n(), so with Bluetooth not ready
        // no toast is shown.
        if (ensureBluetoothReady()) {
            if (bluetoothViewModel.n()) {
                if (bluetoothViewModel.u(4, 4)) {
                    selectFeature(ViewIds.featureFourIcon)
                }
            } else {
                val msgId: Int =
                    if (AirpodsDeviceSupport.s(this.deviceModel)) StringIds.feature_not_supported_on_model else StringIds.feature_not_supported
                ToastUtils.a(getString(msgId))
            }
        }
    }

    fun onFeatureOneClick(view: View?) {
        if (!ensureBluetoothReady()) {
            return
        }
        // This card and card three send their mode without the n() check used by cards two and
        // four.
        if (bluetoothViewModel.u(4, 1)) {
            selectFeature(ViewIds.featureOneIcon)
        }
    }

    protected fun onFeatureThreeClick(view: View?) {
        if (!ensureBluetoothReady()) {
            return
        }
        if (bluetoothViewModel.u(4, 3)) {
            selectFeature(ViewIds.featureThreeIcon)
        }
    }

    /**
     * For example, with card two selected and mode 3 arriving, all four cards are reset and only
     * card three is marked; if card three is already selected, nothing is redrawn.
     */
    private fun selectFeature(featureId: Int) {
        val feature = findViewById<ImageView>(featureId)
        if (feature.isSelected) {
            AppLogger.i(tag, " current already choise , dont render again !")
            return
        }
        resetFeatureSelection()
        feature.isSelected = true
        // Selected cards use ImageIds.feature_selected_background as background, and resetFeatureSelection restores
        // BackgroundIds.feature_normal_background.
        feature.setBackgroundResource(ImageIds.feature_selected_background)
    }

    companion object
}
