/*
 * Runs the settings screen for one AirPods-type Bluetooth headset. It resolves the device from the
 * launching or saved intent, rejects anything not recognized as AirPods, then builds the toolbar,
 * the layout and the listeners. Live data arrives through three callback objects registered on the
 * AirpodsBluetoothStore view model (device info, vendor feature and connection state), and through
 * UiIpcManager remote requests run on the IO dispatcher. Most results are pushed straight into the
 * bound views. User actions on the switches, the noise selector and the connect button pass
 * checkConnectionReady first, then write feature values through the view model. The featureEnabled
 * and supports* fields, set by updateFeatureSupport, decide which noise items featureItemList
 * builds.
 */
package com.oplus.mydevices.bluetooth.airpods

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.OplusBluetoothDevice
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import app.core.ActivityCollector
import app.core.AirpodsBluetoothStore
import app.core.AlertDialogBuilder
import app.core.BluetoothCallback
import app.core.BluetoothNameUtils
import app.core.BluetoothPermissionDialog
import app.core.ColorIds
import app.core.ColorRes
import app.core.DimenRes2
import app.core.DisplayHelper
import app.core.IconResIds
import app.core.LayoutIds5
import app.core.Logger2
import app.core.AddressMasker
import app.core.IconTextItem
import app.core.PermissionUtils
import androidx.core.content.ContextCompat
import app.core.StringRes
import app.core.ThemeHelper
import app.core.UiIpcManager
import app.core.ViewIds
import com.coui.appcompat.couiswitch.COUISwitch
import com.coui.appcompat.toolbar.COUIToolbar
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.heytap.mydevices.common.utils.DisplayUtils
import com.heytap.mydevices.common.utils.ToastUtils
import com.heytap.mydevices.core.bluetooth.AirpodsBluetoothManager
import com.heytap.mydevices.core.bluetooth.AirpodsUtilsHolder
import com.heytap.mydevices.core.device.airpods.DeviceInfo
import com.oplus.bluetooth.OplusBluetoothExtendFeatureCallback
import com.oplus.mydevices.deviceui.devicecard.BaseActivity
import com.oplus.mydevices.deviceui.devicecard.view.IconTextSelectorSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class AirpodsSettingActivity : BaseActivity() {

    companion object
    /**
     * Model string from deviceModelCallback or updateLayoutFromNative, and null until one of them
     * runs. isAirPodsMax is called with it to pick the battery layout, the device icon and the
     * noise toast text.
     */
    var deviceModel: String? = null

    /**
     * Koin-provided store that holds the selected device, its connection state and the feature
     * writes used by every handler below.
     */
    private val viewModel by viewModel<AirpodsBluetoothStore>()

    /**
     * Launches the system enable-Bluetooth request. It must be registered as a field so that
     * registration happens before the activity starts, as the Activity Result API requires. The
     * result is only logged.
     */
    private val bluetoothEnableLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onBluetoothEnableResult(result)
    }


    /**
     * Both flags start false and are set only by updateFeatureSupport, so the adaptive and
     * transparency items stay out of featureItemList until a feature mask has arrived.
     */
    private var supportsAdaptiveNoise = false
    private var supportsTransparencyMode = false

    /**
     * Device accepted by handleIntent. onSaveInstanceState saves it for restoration, and onResume
     * passes it to viewModel.resume each time.
     */
    private var bluetoothDevice: BluetoothDevice? = null
    /**
     * Kept so showConfirmDialog can refuse to stack a second dialog and onDestroy can dismiss an
     * open one.
     */
    private var confirmDialog: AlertDialog? = null
    /**
     * Set from the noise-cancellation flag of the last feature mask. While it is false,
     * featureItemList returns an empty list and updateFeatureItemSelection does nothing, so the
     * noise selector cannot change.
     */
    private var featureEnabled = false

    /**
     * Every call on this service below runs inside withContext(Dispatchers.IO) within a try/catch.
     * The reply is cast to Bundle and read under the key "CALL_PROCESS_RESPONSE".
     */
    private val remoteService: UiIpcManager by inject()

    /**
     * Starts true, unlike the other supports* flags, so the "off" item is offered before any mask
     * arrives. updateFeatureSupport later overwrites it from the parsed supportNoiseCancellation
     * field.
     */
    private var supportsNoiseOff = true

    /**
     * Only logs the outcome. No screen state changes here.
     */
    private fun onBluetoothEnableResult(result: ActivityResult) {
        Logger2.infoWithTag(className, " bluetooth open result $result ")
    }

    /**
     * Positive-button handler of the enable-Bluetooth dialog. It warns and does nothing only when
     * both BLUETOOTH_CONNECT and BLUETOOTH_ADMIN are missing. If either permission is held, it
     * launches the system enable request.
     */
    private fun onConfirmEnableBluetooth(dialog: DialogInterface?, which: Int) {
        if (!PermissionUtils.hasPermission(Manifest.permission.BLUETOOTH_CONNECT) &&
            !PermissionUtils.hasPermission(Manifest.permission.BLUETOOTH_ADMIN)
        ) {
            Logger2.warnWithTag(className, " open bluetooth faild ! ")
        } else {
            this.requestBluetoothEnable()
        }
    }

    /**
     * Resolves the device, then runs the whole UI setup. It is called from onCreate, for both
     * fresh and restored starts, and from onNewIntent. The typed "device" extra wins. Otherwise a
     * non-empty "address" string is looked up through the view model. For example, an intent
     * carrying only an address uses getRemoteDevice, and one carrying neither ends the screen
     * through finishWithError.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent == null) {
            finishWithError("need intent data ! ")
            return
        }
        // The getParcelableExtra overload that takes a class argument is the API 33 form.
        var device = intent.getParcelableExtra("device", BluetoothDevice::class.java)
        val address = intent.getStringExtra("address")
        if (device == null && !TextUtils.isEmpty(address)) {
            // The !! cannot fail here, because TextUtils.isEmpty returns true for null and the
            // branch needs it false.
            device = viewModel.getRemoteDevice(address!!)
        }
        if (device == null) {
            finishWithError("bluetooth device is null ! ")
            return
        }
        // This check runs before bluetoothDevice is assigned, so a rejected device leaves no state
        // behind.
        if (!AirpodsUtilsHolder.isAirpodsDevice(device.address)) {
            finishWithError("it's not airpods devices ! ")
            return
        }
        bluetoothDevice = device
        // If setAirpodsDevice throws a SecurityException, it is logged and setup continues, so the
        // layout is still built.
        try {
            viewModel.setAirpodsDevice(device, this)
        } catch (e: SecurityException) {
            Logger2.exceptionWithTag(className, "setAirpodsDevice ", e)
        }
        // The name is masked before it reaches the log, and "null" is printed when the device has
        // no name.
        val maskedName = BluetoothNameUtils.getName(device)?.let { AddressMasker.maskName(it) } ?: "null"
        Logger2.infoWithTag(className, "airpods device name is $maskedName")
        // The header shows the alias of the view model's connected device, not of the intent
        // device. With no connected device it shows an empty name.
        initToolbar(viewModel.connectedDevice()?.let { BluetoothNameUtils.getAlias(it) })
        // initLayout applies the current state before initListener attaches the handlers and
        // callbacks that later change it.
        initLayout()
        initListener()
    }

    /**
     * Shows the shared permission dialog. The only caller is onRequestPermissionsResult, after a
     * denied request.
     */
    private fun showPermissionDialog(callback: BluetoothPermissionDialog.PermissionDialogCallback) {
        Logger2.infoWithTag(this.className, "showOpenPermissionDialogWithCallback")
        BluetoothPermissionDialog.getInstance()
            .showOpenPermissionDialog(this.baseContext, this, callback)
    }

    /**
     * Builds the initial view state. Spatial audio rows are hidden when no spatializer is
     * available. The wear-detection switch is filled asynchronously from the remote store. The
     * panel is then dimmed, native device info is requested, and the stored noise mode is
     * selected.
     */
    fun initLayout() {
        if (!AirpodsUtilsHolder.isSpatializerAvailable()) {
            Logger2.infoWithTag(className, "not support spatial audio! ")
            findViewById<AppCompatTextView>(ViewIds.spatialAudioTitle).visibility = View.GONE
            spatialAudioLayout.visibility = View.GONE
        }
        lifecycleScope.launch {
            // The default is 1 (switch on) when the reply is missing, not a number, or the call
            // throws. For example, "0" gives 0 and the switch is off, while "abc" gives null and
            // falls back to 1.
            val wearState = try {
                withContext(Dispatchers.IO) {
                    (remoteService.remoteRequest("method_airpods", "get_wear_state_switch", "") as Bundle)
                        .getString("CALL_PROCESS_RESPONSE")?.toIntOrNull() ?: 1
                }
            } catch (e: Exception) {
                Logger2.exceptionWithTag(className, "remoteRequest wearState error", e)
                1
            }
            autoEarDetectionSwitch.R(wearState == 1, false)
        }
        updateConnectingState()
        // "STATE_NONE" is not "STATE_CONNECTED", so this calls enablePanel(false). The panel stays
        // dimmed until the connection-state listener reports a connection.
        updateBluetoothOperation("STATE_NONE")
        updateLayoutFromNative()
        // This has no effect while featureEnabled is still false. The selector is filled later by
        // updateNoiseModeSelector once a feature mask arrives.
        updateCurrentFeature(viewModel.noiseMode())
    }

    /**
     * Attaches the UI handlers, then registers the three data callbacks on the view model. Each
     * callback returns early once the activity is finishing or destroyed.
     */
    fun initListener() {
        // No-op; state changes are handled by the checked-change listener
        autoEarDetectionSwitch.setOnClickListener { }
        autoEarDetectionSwitch.setOnCheckedChangeListener { _, isChecked ->
            Logger2.infoWithTag(className, "csAutoEarDetectionSwitch $isChecked")
            // Writes feature 32 with 1 for checked and 0 for unchecked. Only a successful write
            // updates the view model and the remote store, so a rejected write leaves both
            // untouched.
            if (checkConnectionReady()) {
                val wearStatus = if (isChecked) 1 else 0
                if (viewModel.setFeatureValue(32, wearStatus)) {
                    viewModel.setWearSwitchState(wearStatus)
                    // The remote store is updated off the main thread. A failure there is only
                    // logged, and the local wear-switch state is kept.
                    lifecycleScope.launch {
                        try {
                            withContext(Dispatchers.IO) {
                                remoteService.remoteRequest(
                                    "method_airpods",
                                    "set_wear_state_switch",
                                    wearStatus.toString()
                                )
                            }
                        } catch (e: Exception) {
                            Logger2.exceptionWithTag(className, "remoteRequest setWearStateSwitch error", e)
                        }
                    }
                }
            }
        }
        // No-op; state changes are handled by the checked-change listener
        conversationAwarenessSwitch.setOnClickListener { }
        // Writes feature 16 with 1 or 0. The write result is not checked here, and the switch is
        // corrected later through featureConversationCallback.
        conversationAwarenessSwitch.setOnCheckedChangeListener { _, isChecked ->
            Logger2.infoWithTag(className, "csConversationAwarenessSwitch $isChecked")
            if (checkConnectionReady()) {
                viewModel.setFeatureValue(16, if (isChecked) 1 else 0)
            }
        }
        // Opens the spatial audio screen with a package-scoped intent carrying the connected
        // device's MAC address. A tap does nothing while no device is connected.
        spatialAudioLayout.setOnClickListener {
            val device = viewModel.connectedDevice()
            if (device != null) {
                val intent = Intent("com.oplus.mydevices.AIRPODS_SPATIAL_AUDIO")
                intent.setPackage("com.heytap.mydevices")
                intent.putExtra("mac_address", device.address)
                startActivity(intent)
            }
        }
        // Toggles the connection. "STATE_CONNECTED" disconnects, and "STATE_START_BOND" is ignored
        // so a second tap cannot restart a bond in progress. Every other state, including
        // "STATE_START_BOND_TIMEOUT", starts a connection.
        connectButton.setOnClickListener {
            if (checkConnectionReady()) {
                when (viewModel.connectionState()) {
                    "STATE_CONNECTED" -> {
                        Logger2.infoWithTag(className, " disconnect airpods ")
                        viewModel.disconnect()
                    }

                    "STATE_START_BOND" -> Logger2.infoWithTag(className, " do nothing.. ")

                    else -> {
                        Logger2.infoWithTag(className, " startConnectAirpods ")
                        viewModel.connect()
                    }
                }
            }
        }
        viewModel.setDeviceInfoListener(object : AirpodsBluetoothManager.DeviceInfoListener {
            override fun batteryCallback(battery: IntArray) {
                if (isFinishingOrDestroyed()) return
                updateBatteryLayout(battery)
            }

            override fun deviceModelCallback(deviceModel: String) {
                Logger2.debugWithTag(className, "Device model callback: $deviceModel")
                if (isFinishingOrDestroyed()) return
                // Stored before updateDeviceImage so that later battery updates and toasts use the
                // same model.
                this@AirpodsSettingActivity.deviceModel = deviceModel
                updateDeviceImage(deviceModel)
            }

            override fun featureConversationCallback(conversationAwareState: Int) {
                if (isFinishingOrDestroyed()) return
                updateConversationAwarenessState(conversationAwareState)
            }

            override fun featureMaskCallback(featureMask: Int) {
                if (isFinishingOrDestroyed()) return
                updateFeatureSupport(featureMask)
            }

            override fun featureNoiseCallback(noiseMode: Int) {
                if (isFinishingOrDestroyed()) return
                updateCurrentFeature(noiseMode)
            }

            override fun featureSupportMonauralSwitchCallback(monauralSwitchSupport: Int) {
                if (isFinishingOrDestroyed()) return
                viewModel.setMonauralSwitchSupport(monauralSwitchSupport)
            }

            override fun featureWearCallback(wearResult: Int) {
                isFinishingOrDestroyed()
            }

            // Two bits are packed in status: bit 0 is the left bud and bit 1 the right. For
            // example, status 2 (binary 10) gives left 0 and right 1, and status 3 gives 1 and 1.
            override fun getWearStatus(status: Int) {
                if (isFinishingOrDestroyed()) return
                Logger2.infoWithTag(className, "setDeviceInfoListener $status")
                viewModel.setWearStatus(status and 1, (status shr 1) and 1)
            }

            override fun wearSwitchStatus(status: Int) {
                if (isFinishingOrDestroyed()) return
                viewModel.setWearSwitchState(status)
            }
        })
        // Vendor extension callbacks. The device argument is not compared with the current device.
        // A null battery array is ignored.
        viewModel.setOplusFeatureCallback(object : OplusBluetoothExtendFeatureCallback() {
            @BluetoothCallback
            override fun onBatteryLevelChangedCallback(device: BluetoothDevice?, battery: IntArray?) {
                if (isFinishingOrDestroyed()) return
                if (battery != null) {
                    Logger2.infoWithTag(className, "battery info change")
                    updateBatteryLayout(battery)
                }
            }

            @BluetoothCallback
            override fun onNoiseModeChangedCallback(device: BluetoothDevice?, mode: Int) {
                if (isFinishingOrDestroyed()) return
                Logger2.infoWithTag(className, "onNoiseModeChangedCallback $mode")
                updateCurrentFeature(mode)
            }

            @BluetoothCallback
            override fun onWearStatusChangedCallback(device: BluetoothDevice?, leftStatus: Int, rightStatus: Int) {
                if (isFinishingOrDestroyed()) return
                viewModel.setWearStatus(leftStatus, rightStatus)
                Logger2.infoWithTag(className, " leftwearstatus $leftStatus rightwearstatus $rightStatus ")
            }
        })
        // "STATE_BONDING" is dropped without touching the UI. Connected or bonded enables the
        // panel, and every other state dims it. In both cases updateConnectingState then redraws
        // the status row from the view model's own state.
        viewModel.setConnectionStateListener(object : AirpodsBluetoothManager.ConnectionStateListener {
            override fun stateCallback(state: String, device: BluetoothDevice?) {
                if (isFinishingOrDestroyed()) return
                when (state) {
                    "STATE_BONDING" -> return

                    "STATE_CONNECTED", "STATE_BONDED" -> {
                        updateBluetoothOperation("STATE_CONNECTED")
                        updateConnectingState()
                    }

                    else -> {
                        updateBluetoothOperation("STATE_DISCONNECTED")
                        updateConnectingState()
                    }
                }
            }
        })
        // The tapped index is looked up in a freshly built featureItemList, so it matches the
        // current item order, and an out-of-range index is ignored. For example, with items of
        // types [2, 4, 1, 3], index 1 is type 4, which calls setNoiseModeWithCheck(4, true). Only
        // types 2 and 4 need the noise-cancellation availability check.
        settingsSelector.setConfig(viewModel.connectedDevice()?.address ?: "", 0) { index ->
            val item = featureItemList().getOrNull(index) ?: return@setConfig
            when (item.type) {
                1 -> setNoiseModeWithCheck(1, false)
                2 -> setNoiseModeWithCheck(2, true)
                3 -> setNoiseModeWithCheck(3, false)
                4 -> setNoiseModeWithCheck(4, true)
            }
        }
    }

    /**
     * In landscape the status bar height is added as top padding. The action-bar title is blanked
     * because the name is shown in deviceNameText, and the navigation icon finishes the activity.
     */
    private fun initToolbar(connectedDevice: String?) {
        if (!DisplayHelper.isPortrait(this.resources.configuration)) {
            toolbar.setPadding(
                toolbar.paddingLeft,
                DisplayUtils.getStatusBarHeight(this),
                toolbar.paddingRight,
                toolbar.paddingBottom
            )
        }
        setSupportActionBar(toolbar)
        val supportActionBar = this.supportActionBar
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.title = ""
        }
        toolbar.setIsTitleCenterStyle(false)
        toolbar.setNavigationOnClickListener { finish() }
        deviceNameText.text = connectedDevice ?: ""
    }

    /**
     * Guard used by every callback, so nothing updates views once the activity is finishing or
     * destroyed. Each hit is logged as a warning.
     */
    fun isFinishingOrDestroyed(): Boolean {
        if (isFinishing || isDestroyed) {
            Logger2.warnWithTag(this.className, "Activity is finishing or destroyed")
            return true
        }
        return false
    }


    /**
     * The order matters. Bluetooth being off is checked first, so only the enable dialog appears
     * then. The permission request is shown only once Bluetooth is on. Returns true only when both
     * checks pass.
     */
    fun checkConnectionReady(): Boolean = when {
        !viewModel.isBluetoothEnabled() -> {
            this.showConfirmDialog()
            false
        }

        !viewModel.isPermissionGranted() -> {
            Logger2.debugWithTag(this.className, " permission not grant ")
            BluetoothPermissionDialog.getInstance().requestPermissions(this)
            false
        }

        else -> true
    }



     /**
      * Keeps modes 2, 3 and 4, and maps every other value to 1, the "off" item type. For example,
      * 0 or 7 become 1.
      */
     fun mapNoiseModeToState(mode: Int): Int = when (mode) {
        2 -> 2
        3 -> 3
        4 -> 4
        else -> 1
    }


    /**
     * Modes flagged requiresCheck are refused when noise cancellation is unavailable. The toast
     * wording is chosen by model: headphones text for AirPods Max, earbuds text otherwise. Other
     * modes write feature 4, and the selector moves only when both the readiness check and the
     * write succeed.
     */
    fun setNoiseModeWithCheck(mode: Int, requiresCheck: Boolean) {
        if (requiresCheck && !viewModel.isNoiseCancellationAvailable()) {
            val msgId = if (AirpodsUtilsHolder.isAirPodsMax(deviceModel)) {
                StringRes.noiseControlUnavailableHeadphones
            } else {
                StringRes.noiseControlUnavailableEarbuds
            }
            ToastUtils.showShortToast(getString(msgId))
            return
        }

        if (checkConnectionReady() && viewModel.setFeatureValue(4, mode)) {
            updateFeatureItemSelection(mode)
        }
    }


    /**
     * The action string is the value of BluetoothAdapter.ACTION_REQUEST_ENABLE.
     */
    fun requestBluetoothEnable() {
        bluetoothEnableLauncher.launch(Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"))
    }

    /**
     * Enables or disables the two switches and the spatial audio row for both touch and clicks,
     * and turns selector clicks on or off. Alpha goes from 1.0 to 0.6 on the spatial row, the
     * panel and the selector when disabled.
     */
    fun enablePanel(state: Boolean) {

        Logger2.infoWithTag(this.className, "enablePanel $state")
        for (view in arrayOf<View>(autoEarDetectionSwitch,  conversationAwarenessSwitch, spatialAudioLayout)) {
            view.isEnabled = state
            view.isClickable = state
        }
        settingsSelector.setEnableClick(state)
        val alpha: Float = if (state) 1.0f else 0.6f
        spatialAudioLayout.alpha = alpha

        panelLayout.alpha = alpha
        settingsSelector.alpha = alpha
    }

    /**
     * Null entries are skipped, and hidden views use GONE, so they take no space.
     */
    private fun setViewsVisibility(visible: Boolean, vararg views: View?) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        for (view in views) view?.visibility = visibility
    }

    /**
     * Logs at error level, then finishes. Callers return immediately after.
     */
    fun finishWithError(message: String) {
        Logger2.errorWithTag(this.className, message)
        finish()
    }


    /**
     * AirPods Max is tested before Pro, and any other model, including null, gets the plain
     * AirPods icon.
     */
    private fun updateDeviceImage(model: String?) {
        when {
            AirpodsUtilsHolder.isAirPodsMax(model) ->
                deviceIconView.setImageResource(IconResIds.airpodsMax)

            AirpodsUtilsHolder.isAirPodsPro(model) ->
                deviceIconView.setImageResource(IconResIds.airpodsPro)

            else ->
                deviceIconView.setImageResource(IconResIds.airpods)
        }
    }

    /**
     * A dialog that is already showing blocks a second one. The negative button has no handler,
     * and the positive button goes to onConfirmEnableBluetooth.
     */
    fun showConfirmDialog() {
        if (confirmDialog?.isShowing == true) {
            Logger2.debugWithTag(this.className, "showConfirmDialog, checked: is dialog showing. return")
            return
        }
        confirmDialog = AlertDialogBuilder(this)
            .setTitle(getString(StringRes.openBluetoothTitle))
            .setMessage(getString(StringRes.openBluetoothMessage))
            .setNegativeButton(getString(StringRes.cancel), null)
            .setPositiveButton(getString(StringRes.open)) { dialog, which ->
                this.onConfirmEnableBluetooth(dialog, which)
            }
            .setCancelable(true)
            .create()
        confirmDialog?.show()
    }

    /**
     * Needs at least six entries: left, right and case levels, then left, right and case charging
     * flags, each charging flag being 1 when charging. Shorter arrays are ignored. Every battery
     * view is hidden first, then only the views for this model and the ready parts are shown
     * again.
     */
    fun updateBatteryLayout(batteryData: IntArray) {
        if (batteryData.size < 6) return

        batteryLayout.visibility = View.VISIBLE


        val leftBattery = batteryData[0]
        val rightBattery = batteryData[1]
        val caseBattery = batteryData[2]
        val isLeftCharging = batteryData[3]
        val isRightCharging = batteryData[4]
        val isCaseCharging = batteryData[5]

        setViewsVisibility(
            false,
            rightBatteryImage, rightBatteryText, rightChargingImage,
            leftBatteryImage, leftBatteryText, leftChargingImage,
            boxBatteryImage, boxBatteryText, boxChargingImage,
            headsetBatteryLayout, headsetBatteryText, headsetChargingImage,
            leftStatusImage, rightStatusImage, boxStatusImage
        )

        val isMax = AirpodsUtilsHolder.isAirPodsMax(deviceModel)

        // For AirPods Max, the headset level and charging icon come from the left-bud slots 0 and
        // 3.
        if (isMax) {
            if (AirpodsUtilsHolder.isLeftEarbudReady(batteryData)) {
                setViewsVisibility(true, headsetBatteryLayout, headsetBatteryText)
                headsetBatteryText.text = leftBattery.toString()
                batteryProgressBar.progress = leftBattery

                // When the first warning flag is 1, the bar gets the low-battery tint. Otherwise
                // the tint is cleared, so a recovered level loses it.
                val warningStates = AirpodsUtilsHolder.getBatteryFlagsFromLevels(deviceModel, batteryData)
                if (warningStates[0] == 1) {
                    batteryProgressBar.progressTintList = ContextCompat.getColorStateList(this, ColorRes.lowBatteryTint)
                } else {
                    batteryProgressBar.progressTintList = null
                }
            }

            headsetChargingImage.visibility = if (isLeftCharging == 1) View.VISIBLE else View.GONE

        } else {
            // A start margin goes on an item only when an item before it is visible. For example,
            // with the case not ready and the left bud ready, the left layout gets 0 and the right
            // layout gets the margin.
            val isCaseReady = AirpodsUtilsHolder.isCaseBatteryValid(batteryData)
            val isLeftReady = AirpodsUtilsHolder.isLeftEarbudReady(batteryData)
            val isRightReady = AirpodsUtilsHolder.isRightBudBatteryValid(batteryData)
            val margin = resources.getDimensionPixelSize(DimenRes2.earLayoutMargin)

            (leftEarLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.marginStart = if (isCaseReady) margin else 0
                leftEarLayout.layoutParams = it
            }


            (rightEarLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.marginStart = if (isCaseReady || isLeftReady) margin else 0
                rightEarLayout.layoutParams = it
            }
            updateEarState(leftBatteryImage, leftBatteryText, leftChargingImage, leftStatusImage, isLeftReady, leftBattery, isLeftCharging)
            updateEarState(rightBatteryImage, rightBatteryText, rightChargingImage, rightStatusImage, isRightReady, rightBattery, isRightCharging)
            updateEarState(boxBatteryImage, boxBatteryText, boxChargingImage, boxStatusImage, isCaseReady, caseBattery, isCaseCharging)
        }

        Logger2.debugWithTag(this.className, "Battery updated: box=$caseBattery, left=$leftBattery, right=$rightBattery")
    }


    /**
     * Only the exact string "STATE_CONNECTED" enables the panel. Every other value dims it.
     */
    fun updateBluetoothOperation(state: String) {
        val isConnected = state == "STATE_CONNECTED"
        Logger2.infoWithTag(this.className, "updateBluetoothOperation $isConnected")
        enablePanel(isConnected)
    }


    /**
     * Hides every status view, then shows those for the view model's current state. The battery
     * row becomes INVISIBLE, which keeps its space, until the next battery update sets it VISIBLE.
     * While bonding, only the spinner and the "connecting" text appear, with no button. When
     * connected, the connecting layout, the "connected" text and a disconnect button appear. Any
     * other state shows the timeout or not-connected text with a connect button.
     */
    fun updateConnectingState() {
        val viewsToHide = arrayOf<View>(connectButton, progressIndicator, connectingLayout, statusText)
        viewsToHide.forEach { it.visibility = View.GONE }
        batteryLayout.visibility = View.INVISIBLE
        val state = viewModel.connectionState()
        if (state == "STATE_START_BOND") {
            progressIndicator.visibility = View.VISIBLE
            statusText.visibility = View.VISIBLE
            statusText.setText(StringRes.connecting)
            return
        }

        statusText.visibility = View.VISIBLE
        connectButton.visibility = View.VISIBLE

        when (state) {
            "STATE_CONNECTED" -> {
                connectingLayout.visibility = View.VISIBLE
                statusText.setText(StringRes.connected)
                connectButton.setText(StringRes.disconnect)
            }

            else -> {
                val err = if (state == "STATE_START_BOND_TIMEOUT")
                    StringRes.connectTimeout else StringRes.notConnected
                statusText.setText(err)
                connectButton.setText(StringRes.connect)
            }
        }
    }


    /**
     * Only 0 and 1 are accepted, and any other value is logged as an error and ignored. A value
     * that matches the current switch position is skipped, so the switch is not set again.
     */
    fun updateConversationAwarenessState(stateConversationAware: Int) {

        if (stateConversationAware != 1 && stateConversationAware != 0) {
            Logger2.errorWithTag(this.className, " ConversationAwarenessSwitch is $stateConversationAware , wrong state")
            return
        } else {
            val newState = stateConversationAware == 1
            if (conversationAwarenessSwitch.isChecked == newState) {
                Logger2.infoWithTag(this.className, " ConversationAwarenessSwitch is ${conversationAwarenessSwitch.isChecked} dont change again !")
                return
            }
            conversationAwarenessSwitch.R(newState, false)
        }
    }


    fun updateCurrentFeature(currentMode: Int) {
        Logger2.infoWithTag(this.className, "updateCurrentFeature -> $currentMode")
        updateFeatureItemSelection(currentMode)
    }

    /**
     * Parses the mask, then stores the flags before updateNoiseModeSelector runs, because
     * featureItemList reads them. The battery row is only hidden here, never shown. The spatial
     * rows need both the mask bit and a spatializer. The ear settings group is shown when either
     * wear detection or conversation awareness is supported.
     */
    fun updateFeatureSupport(supportedFeatures: Int) {
        val features = AirpodsUtilsHolder.parseFeatureMask(supportedFeatures)
        Logger2.infoWithTag(this.className, "updateFeatureSupport -> $features")
        viewModel.setWearDetectionSupported(features.supportsWearDetection)

        if (!features.supportsBatteryInfo) {
            batteryLayout.visibility = View.INVISIBLE
        }

        featureEnabled = features.supportsNoiseCancellation
        supportsAdaptiveNoise = features.supportsAdaptiveNoise
        supportsTransparencyMode = features.supportTransparencyMode
        supportsNoiseOff = features.supportNoiseCancellation

        findViewById<TextView>(ViewIds.noiseControlTitle).visibility =
            if (featureEnabled) View.VISIBLE else View.GONE
        settingsSelector.visibility =
            if (featureEnabled) View.VISIBLE else View.GONE
        if (featureEnabled) {
            // When noise control is unsupported, the selector is only hidden and keeps its old
            // items.
            updateNoiseModeSelector()
        }
        findViewById<TextView>(ViewIds.spatialAudioTitle).visibility =
            if (features.supportsSpatialAudio && AirpodsUtilsHolder.isSpatializerAvailable()) View.VISIBLE else View.GONE
        spatialAudioLayout.visibility =
            if (features.supportsSpatialAudio && AirpodsUtilsHolder.isSpatializerAvailable()) View.VISIBLE else View.GONE
        findViewById<View>(ViewIds.wearDetectionItem).visibility =
            if (features.supportsWearDetection) View.VISIBLE else View.GONE
        findViewById<View>(ViewIds.conversationAwarenessItem).visibility =
            if (features.supportsConversationAware) View.VISIBLE else View.GONE
        findViewById<View>(ViewIds.conversationAwarenessSummary).visibility =
            if (features.supportsConversationAware) View.VISIBLE else View.GONE
        findViewById<View>(ViewIds.earSettingsGroup).visibility =
            if (features.supportsConversationAware || features.supportsWearDetection) View.VISIBLE else View.GONE

        Logger2.infoWithTag(this.className, "supportsNoiseOff=$supportsNoiseOff supportsAdaptiveNoise=$supportsAdaptiveNoise supportsTransparencyMode=$supportsTransparencyMode")
    }

    /**
     * Does nothing without a connected device. Otherwise it fetches a DeviceInfo JSON over IPC and
     * parses it with Gson. A missing or empty reply, or any exception, yields null, and the model
     * is then read from OplusBluetoothDevice without any feature-mask update. The
     * conversation-awareness state is read from extended feature 16 on either path.
     */
    fun updateLayoutFromNative() {
        viewModel.connectedDevice()?.let { bluetoothDevice ->
            lifecycleScope.launch {
                val deviceInfo: DeviceInfo? = try {

                    withContext(Dispatchers.IO) {
                        val response = remoteService.remoteRequest(
                            "method_airpods",
                            "get_device_info_from_native",
                            bluetoothDevice.address
                        )
                        val json = (response as Bundle).getString("CALL_PROCESS_RESPONSE")
                        if (!json.isNullOrEmpty()) Gson().fromJson(json, DeviceInfo::class.java) else null
                    }
                } catch (e: JsonSyntaxException) {
                    Logger2.exceptionWithTag(this@AirpodsSettingActivity.className, "getDeviceInfo error", e)
                    null
                } catch (e: Exception) {
                    Logger2.exceptionWithTag(this@AirpodsSettingActivity.className, "getDeviceInfo error", e)
                    null
                }

                if (deviceInfo != null) {
                    Logger2.debugWithTag(this@AirpodsSettingActivity.className, "deviceInfo from native -> $deviceInfo")
                    deviceModel = deviceInfo.deviceModel
                    updateDeviceImage(deviceInfo.deviceModel)
                    // This is the only path here that refreshes the feature flags. On the fallback
                    // path they keep their earlier values until featureMaskCallback arrives.
                    updateFeatureSupport(deviceInfo.supportedFeatures)
                } else {
                    deviceModel = OplusBluetoothDevice(bluetoothDevice).deviceModel
                    updateDeviceImage(deviceModel)
                }

                val conversationAwareness = OplusBluetoothDevice(
                    bluetoothDevice
                ).getExtendFeatureStatus(16)

                updateConversationAwarenessState(conversationAwareness)
            }
        }
    }




    /**
     * Selects the item of the stored noise mode. If it is absent, the "off" item (type 1) is used,
     * and index 0 if that is absent too. For example, with items [2, 1] and mode 4, the index is
     * 1. With items [2, 4] and mode 3, no match is found, so the index is 0.
     */
    fun updateNoiseModeSelector() {
        val selector = settingsSelector
        val items = featureItemList()
        if (items.isEmpty()) return

        val selected = viewModel.noiseMode()

        val index = items
            .indexOfFirst { it.type == mapNoiseModeToState(selected) }
            .takeIf { it >= 0 }
            ?: items.indexOfFirst { it.type == 1 }.coerceAtLeast(0)

        selector.setItems(items, index)
    }


    /**
     * The activity is registered with ActivityCollector, and setContentView runs before
     * handleIntent because setup reads the bound views. A restored start rebuilds an intent with
     * only the saved "device" extra, so a null saved device ends the screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityCollector.getInstance().add(this)
        Logger2.infoWithTag(this.className, " onCreate ")
        setContentView(LayoutIds5.activityAirpodsSetting)
        if (savedInstanceState == null) {
            handleIntent(intent)
        } else {
            val restoredIntent = Intent()
            restoredIntent.putExtra("device", savedInstanceState.getParcelable("device", BluetoothDevice::class.java))
            handleIntent(restoredIntent)
        }
    }

    /**
     * Dismisses dialogs, detaches the device-info and connection listeners, releases the store and
     * removes the LiveData observers held by this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        BluetoothPermissionDialog.getInstance().cleanup()
        confirmDialog?.dismiss()
        viewModel.setDeviceInfoListener(null)
        viewModel.setConnectionStateListener(null)
        viewModel.release()
        viewModel.stateLiveData().removeObservers(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Logger2.infoWithTag(this.className, " onNewIntent ")
        // Each new intent reruns the full setup, including listener registration, for the device
        // it carries.
        handleIntent(intent)

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Logger2.infoWithTag(this.className, "onRequestPermissionsResult")
        // The grant check is strict. An empty result array, as on a cancelled request, counts as
        // denied and shows the explanatory dialog, whose callbacks only log.
        if (requestCode == 1) {
            val allGranted = grantResults.isNotEmpty() &&
                grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            if (allGranted) {
                Logger2.debugWithTag(this.className, " permission all granted ")
            } else {
                this.showPermissionDialog(object : BluetoothPermissionDialog.PermissionDialogCallback {
                    override fun onPositive() {
                        Logger2.debugWithTag(this@AirpodsSettingActivity.className, "onPermissionGranted")
                    }

                    override fun onNegative() {
                        Logger2.debugWithTag(this@AirpodsSettingActivity.className, "onPermissionDenied finish")
                    }

                    override fun onDismiss() {
                        Logger2.debugWithTag(this@AirpodsSettingActivity.className, "onDialogDismissed finish")
                    }
                })
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The background colour is posted to the decor view, so it applies after the current
        // layout pass.
        window.decorView.post {
            window.decorView.setBackgroundColor(ThemeHelper.getColor(this, ColorIds.pageBackground))
        }
        // finish() does not return from this method, so the resume call and the spatial query
        // below still run.
        if (viewModel.connectedDevice() == null) {
            Logger2.infoWithTag(this.className, "onResume do not have device ! finish this activity ! ")
            finish()
        }
        viewModel.resume(bluetoothDevice, this)


        viewModel.connectedDevice()?.let { device ->
            lifecycleScope.launch {
                val spatialAudioType = try {
                    withContext(Dispatchers.IO) {
                        (remoteService.remoteRequest(
                            "method_airpods",
                            "get_spatial_audio",
                            device.address
                        ) as Bundle).getString("CALL_PROCESS_RESPONSE")
                    }
                } catch (e: Exception) {
                    Logger2.exceptionWithTag(
                        this@AirpodsSettingActivity.className,
                        "remoteRequest spatialAudioType error",
                        e
                    )
                    "close"
                }
                // Only the value "fix" shows "fixed". Null, empty, any other value, and the
                // "close" fallback from a failed call all show "off".
                val spatialAudioTextResId = if (spatialAudioType.isNullOrEmpty()) {
                    StringRes.off
                } else if (spatialAudioType == "fix") {
                    StringRes.fixed
                } else {
                    StringRes.off
                }

                spatialAudioText.setText(spatialAudioTextResId)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate when the activity is recreated.
        outState.putParcelable("device", bluetoothDevice)
    }


    /**
     * Unlike updateNoiseModeSelector, there is no fallback here. The selection is left unchanged
     * when noise control is off, the list is empty, or the mapped mode is not among the items.
     */
    fun updateFeatureItemSelection(mode: Int) {
        if (!featureEnabled) return

        val items = featureItemList()
        if (items.isEmpty()) return

        val selectedIndex = items.indexOfFirst { it.type == mapNoiseModeToState(mode) }
        if (selectedIndex >= 0) {
            settingsSelector.setItems(items, selectedIndex)
        }
    }

    /**
     * A charging flag of 1 shows the charging icon and hides the status image. Otherwise the
     * status image shows only when the part is ready and its level passes isValidBatteryLevel. The
     * level text is set even while it is hidden.
     */
    fun updateEarState(
        imageBattery: ImageView,
        textBattery: TextView,
        imageMode: ImageView,
        imageDevice: ImageView,
        isReady: Boolean,
        batteryLevel: Int,
        chargingState: Int
    ) {
        val visibility = if (isReady) View.VISIBLE else View.GONE
        imageBattery.visibility = visibility
        textBattery.visibility = visibility
        textBattery.text = batteryLevel.toString()

        if (chargingState == 1) {
            imageDevice.visibility = View.GONE
            imageMode.visibility = View.VISIBLE
        } else {
            imageMode.visibility = View.GONE
            imageDevice.visibility = if (isReady && AirpodsUtilsHolder.isValidBatteryLevel(batteryLevel)) View.VISIBLE else View.GONE
        }
    }

    /**
     * Built fresh on each call from the current flags, so selector indexes always match. The order
     * is noise cancellation (type 2), adaptive (4), off (1), then transparency (3). The list is
     * empty while featureEnabled is false.
     */
    fun featureItemList(): ArrayList<IconTextItem> {
        val list = ArrayList<IconTextItem>()
        if (!featureEnabled) {
            return list
        }
        list.add(
            IconTextItem(
                2, getString(StringRes.noiseCancellation), "noise",
                IconResIds.noiseCancellation,
                IconResIds.noiseCancellationSelected
            )
        )

        if (supportsAdaptiveNoise) {
            list.add(
                IconTextItem(
                    4, getString(StringRes.adaptiveNoiseCancellation),
                    "adaptive_noise",
                    IconResIds.adaptiveNoise,
                    IconResIds.adaptiveNoiseSelected
                )
            )
        }
        if (supportsNoiseOff) {
            list.add(
                IconTextItem(
                    1, getString(StringRes.off),
                    "off_noise",
                    IconResIds.noiseOff,
                    IconResIds.noiseOffSelected
                )
            )
        }
        if (this.supportsTransparencyMode) {
            list.add(
                IconTextItem(
                    3, getString(StringRes.transparency),
                    "trans_noise",
                    IconResIds.transparency,
                    IconResIds.transparencySelected
                )
            )
        }
        return list
    }

    /**
     * The view bindings are delegated to bindView. They are first read inside handleIntent, which
     * onCreate calls after setContentView.
     */
    val toolbar: COUIToolbar by this.bindView(ViewIds.toolbar)
    val deviceNameText: TextView by this.bindView(ViewIds.deviceNameText)
    val batteryLayout: LinearLayout by this.bindView(ViewIds.batteryLayout)
    val settingsSelector: IconTextSelectorSettings by this.bindView(ViewIds.settingsSelector)
    val spatialAudioLayout: LinearLayout by this.bindView(ViewIds.spatialAudioLayout)
    val panelLayout: LinearLayout by this.bindView(ViewIds.panelLayout)
    val autoEarDetectionSwitch: COUISwitch by this.bindView(ViewIds.autoEarDetectionSwitch)
    val conversationAwarenessSwitch: COUISwitch by this.bindView(ViewIds.conversationAwarenessSwitch)
    val connectButton: TextView by this.bindView(ViewIds.connectButton)
    val progressIndicator: ProgressBar by this.bindView(ViewIds.progressIndicator)
    val connectingLayout: View   by this.bindView(ViewIds.connectingLayout)
    val statusText: TextView  by this.bindView(ViewIds.statusText)
    val spatialAudioText: TextView by this.bindView(ViewIds.spatialAudioText)
    val boxBatteryText: TextView by this.bindView(ViewIds.boxBatteryText)
    val boxChargingImage: ImageView by this.bindView(ViewIds.boxChargingImage)
    val leftBatteryText: TextView by this.bindView(ViewIds.leftBatteryText)
    val leftChargingImage: ImageView  by this.bindView(ViewIds.leftChargingImage)
    val rightBatteryText: TextView by this.bindView(ViewIds.rightBatteryText)
    val rightChargingImage: ImageView  by this.bindView(ViewIds.rightChargingImage)
    val rightBatteryImage: ImageView by this.bindView(ViewIds.rightBatteryImage)
    val leftBatteryImage: ImageView by this.bindView(ViewIds.leftBatteryImage)
    val boxBatteryImage: ImageView  by this.bindView(ViewIds.boxBatteryImage)
    val leftEarLayout: LinearLayout by this.bindView(ViewIds.leftEarLayout)
    val rightEarLayout: LinearLayout by this.bindView(ViewIds.rightEarLayout)
    val headsetBatteryText: TextView by this.bindView(ViewIds.headsetBatteryText)
    val headsetChargingImage: ImageView by this.bindView(ViewIds.headsetChargingImage)
    val batteryProgressBar: ProgressBar by this.bindView(ViewIds.batteryProgressBar)
    val headsetBatteryLayout: LinearLayout by this.bindView(ViewIds.headsetBatteryLayout)
    val boxStatusImage: ImageView by this.bindView(ViewIds.boxStatusImage)
    val leftStatusImage: ImageView  by this.bindView(ViewIds.leftStatusImage)
    val rightStatusImage: ImageView   by this.bindView(ViewIds.rightStatusImage)
    val deviceIconView: ImageView   by this.bindView(ViewIds.deviceIconView)
    val loadingLayout: View  by this.bindView(ViewIds.loadingLayout)


}
