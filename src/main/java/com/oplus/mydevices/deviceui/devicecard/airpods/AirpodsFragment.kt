/*
 * Drives a bottom-sheet card for one Bluetooth earbud device, showing battery levels, connection
 * state and a noise-mode selector, plus shortcuts to settings screens, device deletion and
 * enabling Bluetooth. All state comes from an activity-scoped BlueToothViewModel: initData reads
 * the device address, starts the fetches and then collects the view model's flows while the view
 * is STARTED, and each emission re-runs showBattery, updateNoiseSettings or updateConnectStatus. A
 * tap on the connect button goes through connectDevice, which bumps connectAttemptSeq, starts a
 * polling job and a connect job with a timeout, and calls updateConnectStatus again when it
 * finishes. While either job is active, updateConnectStatus drops non-connected states, and the
 * attempt counter makes the timeout hint appear only once per attempt.
 */
package com.oplus.mydevices.deviceui.devicecard.airpods

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.coui.appcompat.panel.COUIPanelFragment
import com.heytap.mydevices.core.bluetooth.AirpodsUtilsHolder
import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper
import com.heytap.mydevices.statistics.guide.BlueStatistics
import com.oplus.mydevices.deviceui.devicecard.viewmodel.BlueToothViewModel
import app.core.AlertDialogBuilder
import app.core.BatteryDrawables
import app.core.CardItem
import app.core.AddressMasker
import app.core.DeviceCardController
import app.core.DeviceDeleteManager
import app.core.DimenRes2
import app.core.IconTextItem
import app.core.IconResIds
import app.core.Logger2
import app.core.NormalPopupWindow
import app.core.PermissionUtils
import app.core.StringRes
import app.core.StyleRes
import app.core.ThemeHelper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.android.ext.android.inject

/**
 * Lint's MissingPermission check is silenced for the whole class; only the delete menu and the
 * enable-Bluetooth dialog check permissions before acting.
 */
@SuppressLint("MissingPermission")
class AirpodsFragment : COUIPanelFragment() {
    /**
     * Captured in onViewCreated and used for resources, dialogs and permission requests; most uses
     * are safe calls that skip the action when it is null.
     */
    internal var mActivity: Activity? = null
    /**
     * Koin-injected controller; deleteDevice below hands it the card id and the callback.
     */
    private val delDeviceUsecase by inject<DeviceCardController>()
    /**
     * Set to true when the delete button of the remove dialog is pressed; nothing in this class
     * sets it back.
     */
    internal var isDeleting = false

    /**
     * Obtained from the activity's ViewModelProvider in onViewCreated; any method that touches it
     * before then throws UninitializedPropertyAccessException.
     */
    internal lateinit var mBtViewModel: BlueToothViewModel

    /**
     * Device address filled in by initData and used for every connect, disconnect, fetch and
     * intent extra.
     */
    internal var mMac: String = ""
    internal var mName: String = ""
    /**
     * MD5 hash of the address from md5Hash, passed as the card id when deleting.
     */
    private var mDeviceId: String = ""
    private var mNormalPopupWindow: NormalPopupWindow? = null
    /**
     * Shared noise-mode list: addNoiseList clears and refills this same instance, and the
     * airpodsFuncSettings click callback indexes into it, so an index is valid only for the list
     * last passed to setItems.
     */
    private var mAirpodsFuncList = ArrayList<IconTextItem>()
    /**
     * Alphas for enabled and disabled rows; the connecting state uses a dimmer 0.3 written
     * directly.
     */
    private val alphaEnable = 1.0f
    private val alphaDisable = 0.5f
    private var alertDialog: AlertDialog? = null
    private var removeDeviceDialog: AlertDialog? = null
    private var removeDeviceDialogBuilder: AlertDialogBuilder? = null

    @Volatile
    private var productId: String = ""

    private var job: Job? = null
    /**
     * Job of the current connectDevice attempt; while it is active isConnectAttemptInProgress is
     * true, and connectDevice's finally block sets it back to null.
     */
    private var connectionJob: Job? = null

    /**
     * Re-fetches device info every 500 ms during a connect attempt; started in
     * startNewConnectAttempt and cancelled in connectDevice's finally block and in onDestroy.
     */
    private var deviceInfoPollingJob: Job? = null

    private lateinit var mBinding: DeviceCardBinding

    /**
     * Incremented once per connect attempt; connectDevice captures its value so an older attempt
     * finishing late can tell it was superseded.
     */
    private var connectAttemptSeq: Long = 0L

    /**
     * Last attempt number for which the timeout hint was shown; -1 matches no attempt, since the
     * counter starts at 0 and is incremented before first use. Example: attempt 1 times out, this
     * becomes 1, and a second DISCONNECTED update for attempt 1 skips showTimeout.
     */
    private var lastTimeoutUiSeq: Long = -1L


    // Mutex for battery-related coroutines (only for showBattery modifications)
    val mBatteryMutex = Mutex()

    /**
     * Registered as a property initializer because the AndroidX Activity Result API requires
     * registration before the fragment is created; the result is only logged.
     */
    private val enableBluetoothLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        Logger2.forest.infoWithTag(TAG, " bluetooth open result $result ")
    }

    /**
     * Created on first use in onPause, which sends the model, entry source and action log on every
     * pause.
     */
    private val blueStatistics: BlueStatistics? by lazy {
        BlueStatisticsProvider()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The binding is kept in mBinding, which every other method reads; no view access may
        // happen before this runs.
        mBinding = DeviceCardBinding.inflate(layoutInflater)
        return mBinding.root
    }

    /**
     * Undoes registerAirpodsCallback from initData and stops any connect attempt that is still
     * running.
     */
    override fun onDestroy() {
        super.onDestroy()
        mBtViewModel.unregisterAirpodsCallback(requireActivity())
        connectionJob?.cancel()
        connectionJob = null
        deviceInfoPollingJob?.cancel()
        deviceInfoPollingJob = null
    }

    /**
     * Statistics are sent on every pause, so a page that is shown and hidden twice reports twice.
     */
    override fun onPause() {
        super.onPause()
        job?.cancel()
        blueStatistics?.airpodsDetail(
            mapOf(
                "model" to productId,
                "enter" to mBtViewModel.getSourceType(),
                "action" to mBtViewModel.getActionLog(),
            )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mActivity = activity
        // Using requireActivity() as the owner returns the activity's instance rather than one
        // private to this fragment.
        mBtViewModel = ViewModelProvider(requireActivity())[BlueToothViewModel::class.java]
        // initData stays suspended in repeatOnLifecycle until the view is destroyed, so it needs
        // its own coroutine; initView and initClickListener run as soon as launch returns.
        viewLifecycleOwner.lifecycleScope.launch {
            initData()
        }
        initView()
        initClickListener()
    }

    /**
     * Reads the device identity from the view model, triggers the battery, device-info and feature
     * fetches, picks the icon, then stays suspended collecting flows until the view lifecycle is
     * destroyed.
     */
    private suspend fun initData() {
        mMac = mBtViewModel.getBluetoothMac()
        mDeviceId = OplusBluetoothAdapterWrapper.md5Hash(mMac)
        mName = mBtViewModel.deviceName

        mBtViewModel.fetchBatteryInfo(mMac)
        mBtViewModel.fetchDeviceInfo(mMac)
        mBtViewModel.getExtendFeatureStatus(mMac)
        // Card icon depends on the device type and model
        val icon = when {
            // Checked in order: secondary type 2000 wins over the two model ids, which share one
            // alternate icon; anything else gets the default icon.
            mBtViewModel.deviceSecondaryType == 2000 -> IconResIds.ic_device_headset
            mBtViewModel.deviceId == "A2084" -> IconResIds.ic_device_alt
            mBtViewModel.deviceId == "A2932" -> IconResIds.ic_device_alt
            else -> IconResIds.ic_device_default
        }
        mBinding.iconAction1.background = mActivity?.resources?.getDrawable(icon)
        // Paired with unregisterAirpodsCallback in onDestroy.
        mBtViewModel.registerAirpodsCallback(requireActivity())
        // The model lookup runs off the main thread and only feeds productId for the onPause
        // statistics.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            productId = OplusBluetoothAdapterWrapper.getAirpodsModelAsync(mMac)
        }
        // Each time the view reaches STARTED, the child collectors are launched; they are
        // cancelled on STOP and relaunched on the next start. Both the noise status and the
        // feature mask refresh the noise row.
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            launch {
                mBtViewModel.airpodsListFlow.collect { showBattery() }
            }
            launch {
                mBtViewModel.getNoiseStatus().collect { updateNoiseSettings() }
            }
            launch {
                mBtViewModel.getNotifyFeatureMask().collect { updateNoiseSettings() }
            }
            launch {
                mBtViewModel.airpodsConnectFlow.collect { updateConnectStatus() }
            }
            launch { collectEnabledState() }
        }
    }

    /**
     * Check if a connection attempt is currently in progress.
     * Used to ignore state updates while a connection attempt is running.
     */
    private fun isConnectAttemptInProgress(): Boolean {
        // The final updateConnectStatus in connectDevice's finally block runs after the polling
        // job is cancelled and connectionJob is nulled, so both checks are false there and its
        // state is not ignored.
        return (connectionJob?.isActive == true) || (deviceInfoPollingJob?.isActive == true)
    }

    private fun initView() {
        // Runs before any flow emits, so the title, noise row and connection row show the view
        // model's current values at once.
        mBinding.titleText.text = mBtViewModel.deviceName
        updateNoiseSettings()
        updateConnectStatus()
    }

    /**
     * Dismiss the parent bottom sheet panel
     */
    private fun dismissPanel() {
        // Because of the safe cast, nothing is dismissed, and only the log line runs, when the
        // parent fragment is not a COUIBottomSheetDialogFragment.
        Logger2.forest.infoWithTag(TAG, "dismissPanel")
        (parentFragment as? COUIBottomSheetDialogFragment)?.dismiss()
    }

    /**
     * Check if battery data is valid and should be displayed
     *
     * @param powerInfo Battery information array
     * @return true if battery data is valid
     */
    private fun isBatteryDataValid(powerInfo: IntArray): Boolean {
        // A -2 in slot 0 marks the data as invalid; the display methods read indices 0 to 5, so
        // callers expect at least six entries.
        return mBtViewModel.getConnectState() == BluetoothProfile.STATE_CONNECTED && powerInfo[0] != -2
    }

    /**
     * Hide all battery views (disconnected or invalid state)
     */
    private fun hideAllBatteryViews() {
        // The container stays visible while both battery layouts are hidden, so the hint part of
        // it remains on screen.
        mBinding.layoutAirpodsBattery.visibility = View.GONE
        mBinding.layoutAirpodsMax.visibility = View.GONE
        mBinding.containerBatteryAndHint.visibility = View.VISIBLE
    }


    /**
     * Update the enabled state of airpods setting button
     *
     * @param enabled Whether the button should be enabled
     */
    internal fun updateAirpodsSettingEnabled(enabled: Boolean) {
        // The row is dimmed to half alpha as well as disabled, so its look and its click state
        // change together.
        mBinding.rowActions.isEnabled = enabled
        mBinding.rowActions.alpha = if (enabled) {
            alphaEnable
        } else {
            alphaDisable
        }
    }

    /**
     * Show the battery views according to the connection state and battery data
     */
    suspend fun showBattery() = mBatteryMutex.withLock {
        // Reads the flow's current value rather than an emitted one, so calls from the collector
        // and from updateConnectStatus both render the latest array.
        val batteryInfo = mBtViewModel.airpodsListFlow.value
        val productId = mBtViewModel.deviceSecondaryType
        // This local productId holds the secondary type and shadows the @Volatile field; 2000
        // selects the single-gauge headset layout.
        val isHeadset = productId == 2000
        Logger2.forest.debugWithTag(TAG, "showBattery battery ${batteryInfo.contentToString()} isHeadset $isHeadset")
        if (!isBatteryDataValid(batteryInfo)) {
            // Bluetooth disconnected or invalid data, hide all battery views
            hideAllBatteryViews()
        } else {
            // Bluetooth connected, show batteries
            job?.cancel()
            if (isHeadset) {
                showAirpodsMaxBattery(batteryInfo)
            } else {
                showAirpodsBattery(batteryInfo)
            }
        }
    }

    /**
     * Show original AirPods battery, includes left, right and case battery status
     *
     * @param powerInfo Battery information array [left, right, case, ...]
     */
    private fun showAirpodsBattery(powerInfo: IntArray) {
        // The array holds levels in slots 0 to 2 (left, right, case) and the matching states in
        // slots 3 to 5; state 4 hides a part and state 1 means charging, as updateBatteryStatus
        // shows.
        mBinding.layoutAirpodsMax.visibility = View.GONE
        mBinding.layoutAirpodsBattery.visibility = View.VISIBLE
        mBinding.containerBatteryAndHint.visibility = View.VISIBLE

        // Check visibility states first (state 4 means the part is disconnected)
        val isBoxShow = powerInfo[5] != 4 && powerInfo[2] > 0
        // Spacing goes only after a visible neighbour: for [80, 75, 0, 0, 0, 4] the case is hidden
        // by state 4, so left gets no start margin and right gets pixelSize because left is shown.
        val isLeftShow = powerInfo[3] != 4 && powerInfo[0] > 0

        val pixelSize = resources.getDimensionPixelSize(DimenRes2.noise_stroke_margin_top)
        (mBinding.layoutLeft.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            params.marginStart = if (isBoxShow) pixelSize else 0
            // Assigning layoutParams back is what makes the view lay out again with the new
            // margin.
            mBinding.layoutLeft.layoutParams = params
        }
        (mBinding.layoutRight.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            params.marginStart = if (isBoxShow || isLeftShow) pixelSize else 0
            mBinding.layoutRight.layoutParams = params
        }

        // Update all components visibility states and battery values
        updateAirpodsComponentVisibility(powerInfo)
        updateLeftAirpodBattery(powerInfo)
        updateRightAirpodBattery(powerInfo)
        updateBoxBattery(powerInfo)
    }

    /**
     * Update AirPods container visibility states
     */
    private fun updateAirpodsComponentVisibility(powerInfo: IntArray) {
        // Same rules as in showAirpodsBattery: a part appears only when its state is not 4 and its
        // level is above 0, so level 0 hides it even while connected.
        mBinding.layoutBox.visibility = if (powerInfo[5] != 4 && powerInfo[2] > 0) View.VISIBLE else View.GONE
        mBinding.layoutLeft.visibility = if (powerInfo[3] != 4 && powerInfo[0] > 0) View.VISIBLE else View.GONE
        mBinding.layoutRight.visibility = if (powerInfo[4] != 4 && powerInfo[1] > 0) View.VISIBLE else View.GONE
    }

    /**
     * Show the charging icon while charging, otherwise the low battery icon if the level is low
     */
    private fun updateBatteryStatus(chargeState: Int, level: Int, chargeView: View, lowView: View) {
        // Charging takes priority, and state 1 always hides the low icon. Otherwise a valid level
        // at or below 20 shows it; for example 20 shows the icon and 21 hides it.
        if (chargeState == 1) {
            chargeView.visibility = View.VISIBLE
            lowView.visibility = View.GONE
        } else {
            chargeView.visibility = View.GONE
            lowView.visibility = if (AirpodsUtilsHolder.isValidBatteryLevel(level) && level <= LOW_POWER_CRITICAL_VALUE) View.VISIBLE else View.GONE
        }
    }

    private fun updateBoxBattery(powerInfo: IntArray) {
        // Slot 2 is the case level and slot 5 its state; the raw number is shown as text.
        mBinding.airpodsBoxBattery.text = powerInfo[2].toString()
        updateBatteryStatus(powerInfo[5], powerInfo[2], mBinding.airpodsBoxCharge, mBinding.airpodsBoxLow)
    }

    private fun updateLeftAirpodBattery(powerInfo: IntArray) {
        mBinding.leftAirpodsBattery.text = powerInfo[0].toString()
        updateBatteryStatus(powerInfo[3], powerInfo[0], mBinding.leftAirpodsCharge, mBinding.airpodsLeftLow)
    }

    private fun updateRightAirpodBattery(powerInfo: IntArray) {
        mBinding.rightAirpodsBattery.text = powerInfo[1].toString()
        updateBatteryStatus(powerInfo[4], powerInfo[1], mBinding.rightAirpodsCharge, mBinding.airpodsRightLow)
    }

    /**
     * Show AirPods Max battery, includes battery percentage and charging status
     *
     * @param powerInfo Battery information array
     */
    private fun showAirpodsMaxBattery(powerInfo: IntArray) {
        // Check visibility states first
        mBinding.layoutAirpodsMax.visibility =
            if (powerInfo[3] != 4 && powerInfo[0] > 0) View.VISIBLE else View.GONE
        // Only slot 0 (level) and slot 3 (state) are used here, and the earbud layout is hidden.
        mBinding.layoutAirpodsBattery.visibility = View.GONE
        mBinding.containerBatteryAndHint.visibility = View.VISIBLE
        mBinding.labelText.text = powerInfo[0].toString()
        // Only state 1 shows the charging icon.
        mBinding.airpodsMaxChargingIcon.visibility = if (powerInfo[3] == 1) View.VISIBLE else View.GONE
        // Update progress bar
        updateAirpodsMaxProgressBar(powerInfo)
    }

    /**
     * Update AirPods Max progress bar state
     */
    private fun updateAirpodsMaxProgressBar(powerInfo: IntArray) {
        val progressBar = mBinding.progressBar
        val drawable = getAirpodsMaxProgressBarDrawable(powerInfo)
        progressBar.progressDrawable = progressBar.context.getDrawable(drawable)
        // The progress is the level from slot 0, taken as is.
        progressBar.progress = powerInfo[0]
    }

    private fun getAirpodsMaxProgressBarDrawable(
        powerInfo: IntArray
    ): Int {
        // Charging is checked first, so state 1 at level 10 still gets the charging drawable;
        // otherwise level 15 picks the low-power drawable and level 50 the default one.
        return when {
            powerInfo[3] == 1 -> {
                BatteryDrawables.round_progress_bg_end_charging
            }

            powerInfo[0] <= LOW_POWER_CRITICAL_VALUE -> {
                BatteryDrawables.round_progress_bg_end_low_power
            }

            else -> {
                BatteryDrawables.round_progress_bg_end
            }
        }
    }

    /**
     * Item types are the values sent to setExtendFeatureStatus and compared with the noise status
     * in updateNoiseSettings. Items are added in the order noise cancel (2), adaptive (4), off
     * (1), transparency (3), and each one after the first is gated by its own flag parsed from the
     * mask.
     */
    private fun addNoiseList(mask: Int): ArrayList<IconTextItem> {
        Logger2.forest.debugWithTag(TAG, "addNoiseList: mask $mask")
        // Clearing in place also changes the list the selector last received, so callers pass the
        // result to setItems afterwards.
        mAirpodsFuncList.clear()
        if (!AirpodsUtilsHolder.parseFeatureMask(mask).supportsNoiseCancellation) {
            // Without noise cancellation support, the list comes back empty.
            return mAirpodsFuncList
        }
        mAirpodsFuncList.add(
            IconTextItem(
                2,
                mActivity?.resources?.getString(StringRes.noise_cancel).toString(),
                "noise",
                IconResIds.ic_noise_cancel,
                IconResIds.ic_noise_cancel_selected
            )
        )
        if (AirpodsUtilsHolder.parseFeatureMask(mask).supportsAdaptiveNoise) {
            mAirpodsFuncList.add(
                IconTextItem(
                    4,
                    mActivity?.resources?.getString(StringRes.adaptive_noise).toString(),
                    "adaptive_noise",
                    IconResIds.ic_adaptive_noise,
                    IconResIds.ic_adaptive_noise_selected
                )
            )
        }
        if (AirpodsUtilsHolder.parseFeatureMask(mask).supportNoiseCancellation) {
            mAirpodsFuncList.add(
                IconTextItem(
                    1,
                    mActivity?.resources?.getString(StringRes.noise_off).toString(),
                    "off_noise",
                    IconResIds.ic_noise_off,
                    IconResIds.ic_noise_off_selected
                )
            )
        }
        if (AirpodsUtilsHolder.parseFeatureMask(mask).supportTransparencyMode) {
            mAirpodsFuncList.add(
                IconTextItem(
                    3,
                    mActivity?.resources?.getString(StringRes.transparency).toString(),
                    "trans_noise",
                    IconResIds.ic_transparency,
                    IconResIds.ic_transparency_selected
                )
            )
        }
        return mAirpodsFuncList
    }


    fun requestBluetoothPermissions() {
        // Requests the connect and scan permissions together with request code 3003; nothing
        // happens when mActivity is null.
        mActivity?.let { activity ->
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN
                ),
                3003
            )
        }
    }

    fun showRemoveDeviceDialog() {
        // The builder is created on a wrapper context themed with the alert overlay, after the
        // theme helper has been applied to it.
        val contextThemeWrapper = ContextThemeWrapper(mActivity, StyleRes.COUI_ThemeOverlay_Alert)
        ThemeHelper.getInstance().applyTheme(contextThemeWrapper)
        removeDeviceDialogBuilder = AlertDialogBuilder(contextThemeWrapper)
            .setDialogTitle(StringRes.delete_device)
            .setMessage(mActivity?.resources?.getString(StringRes.del_dev_remind))
            .setNeutralButton(StringRes.delete) { dialog, _ ->
                isDeleting = true
                // The delete runs on an IO coroutine of the fragment's lifecycleScope; its
                // callback toasts the result and, on success, finishes the page.
                deleteDevice(mDeviceId, RemoveDeviceCallback(this, dialog))
            }
            .setNegativeButton(StringRes.cancel) { dialog, _ -> dialog.dismiss() }
        removeDeviceDialog = removeDeviceDialogBuilder?.create()
        removeDeviceDialog?.show()
        // afterShow is called on the builder only after show(), once the dialog window exists.
        removeDeviceDialogBuilder?.afterShow()
    }

    private fun deleteDevice(cardId: String, callback: DeviceDeleteManager.DeleteCallback) {
        // The fragment's lifecycleScope is used rather than the view's, so the delete is not
        // cancelled when only the view is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            delDeviceUsecase.deleteDevice(cardId, callback)
        }
    }

    /**
     * Update the UI for the current connection state
     */
    fun updateConnectStatus() {
        // The battery is re-rendered here too, because isBatteryDataValid depends on the
        // connection state.
        val state = mBtViewModel.getConnectState()
        lifecycleScope.launch {
            showBattery()
        }
        Logger2.forest.infoWithTag(TAG, "updateConnectStatus state $state")
        // While an attempt runs, intermediate non-connected states are dropped so the loading
        // button is not reset, but CONNECTED or a timed-out attempt still passes.
        // startNewConnectAttempt calls this before launching its jobs, so its CONNECTING state is
        // drawn.
        if (isConnectAttemptInProgress()
            && !didLastConnectTimeout
            && state != BluetoothProfile.STATE_CONNECTED
        ) {
            Logger2.forest.debugWithTag(
                TAG,
                "updateConnectStatus: ignore state=$state during connectAttemptSeq=$connectAttemptSeq, mac=${
                    AddressMasker.mask(
                        mMac
                    )
                }"
            )
            return
        }

        // Only these three states change the UI; any other value, such as DISCONNECTING, leaves it
        // as it is.
        when (state) {
            BluetoothProfile.STATE_CONNECTED -> {
                // Cancelling the attempt here reaches connectDevice's catch as a
                // CancellationException, which leaves the state alone, and its finally block stops
                // the polling.
                connectionJob?.cancel()
                connectionJob = null
                mBinding.rowPrimary.root.visibility = View.GONE
                mBinding.rowSection5.visibility = View.VISIBLE
                mBinding.layoutConnect.visibility = View.GONE
                mBinding.airpodsFuncSettings.alpha = alphaEnable
                mBinding.airpodsSelfSpaceAudio.alpha = alphaEnable
                mBinding.airpodsFuncSettings.setEnableClick(true)
            }

            BluetoothProfile.STATE_DISCONNECTED -> {
                mBinding.rowPrimary.root.visibility = View.VISIBLE
                mBinding.layoutConnect.visibility = View.VISIBLE
                mBinding.rowSection5.visibility = View.INVISIBLE
                // A timed-out attempt shows the timeout hint; otherwise the spinner is simply
                // hidden.
                if (didLastConnectTimeout) {
                    val attempt = connectAttemptSeq
                    // Stops the hint from being shown twice when DISCONNECTED is reported more
                    // than once for the same attempt.
                    if (lastTimeoutUiSeq != attempt) {
                        lastTimeoutUiSeq = attempt
                        Logger2.forest.warnWithTag(
                            TAG,
                            "updateConnectStatus: showTimeout() once, attemptSeq=$attempt, mac=${
                                AddressMasker.mask(
                                    mMac
                                )
                            }"
                        )
                        mBinding.connectStateButton.showTimeout()
                    } else {
                        Logger2.forest.warnWithTag(
                            TAG,
                            "updateConnectStatus: skip duplicate showTimeout, attemptSeq=$attempt"
                        )
                    }
                } else {
                    mBinding.connectStateButton.hideLoading()
                }

                mBinding.airpodsFuncSettings.alpha = alphaDisable
                mBinding.airpodsSelfSpaceAudio.alpha = alphaDisable
                mBinding.airpodsFuncSettings.setEnableClick(false)
                // Resets the selector to the off item without sending anything to the device.
                setNoiseModeToOff()
            }

            BluetoothProfile.STATE_CONNECTING -> {
                // A new CONNECTING state clears the timeout flag, so a later DISCONNECTED only
                // hides the spinner unless that attempt times out too.
                didLastConnectTimeout = false
                mBinding.rowPrimary.root.visibility = View.VISIBLE
                mBinding.layoutConnect.visibility = View.VISIBLE
                mBinding.rowSection5.visibility = View.INVISIBLE
                mBinding.connectStateButton.showLoading()
                mBinding.airpodsFuncSettings.alpha = 0.3f
                mBinding.airpodsFuncSettings.setEnableClick(false)
                mBinding.airpodsSelfSpaceAudio.alpha = 0.3f

            }

        }
    }

    fun updateNoiseSettings() {
        // A notify mask of 0 or 1 falls back to cardPosition; for example, notify 6 is used as is,
        // while notify 1 with cardPosition 0 gives 0 and the method returns.
        val featureMask = (mBtViewModel.getNotifyFeatureMask().value as Int).takeIf { it > 1 }
            ?: mBtViewModel.cardPosition
        val statusValue = (mBtViewModel.getNoiseStatus().value as Int)
        if (featureMask < 1) return
        job?.cancel()
        if (!AirpodsUtilsHolder.parseFeatureMask(featureMask).supportsNoiseCancellation) {
            mBinding.airpodsFuncSettings.visibility = View.GONE
            mBinding.airpodsSelfSpaceAudio.visibility = View.GONE
            mBinding.airpodsDivider.visibility = View.GONE
        } else {
            val list = addNoiseList(featureMask)
            var selectedIndex = -1
            // Example: with list types [2, 4, 1, 3], status 3 selects index 3; status 5 is not
            // found, so the off item (type 1) at index 2 is selected; without an off item,
            // selectedIndex stays -1.
            list.find { it.type == statusValue }?.let { selectedItem ->
                selectedIndex = list.indexOf(selectedItem)
            }
            if (selectedIndex == -1) {
                // Fall back to the "off" mode
                list.find { it.type == 1 }?.let { selectedItem ->
                    selectedIndex = list.indexOf(selectedItem)
                }
            }
            mBinding.airpodsFuncSettings.visibility = View.VISIBLE
            // The airpodsSelfSpaceAudio row and the divider are hidden in both branches.
            mBinding.airpodsSelfSpaceAudio.visibility = View.GONE
            mBinding.airpodsDivider.visibility = View.GONE
            mBinding.airpodsFuncSettings.setItems(list, selectedIndex)
        }
    }

    /**
     * Uses the same mask fallback as updateNoiseSettings, rebuilds the list and selects the off
     * item; the selector is left untouched when the list has no off item.
     */
    private fun setNoiseModeToOff() {
        val notify = mBtViewModel.getNotifyFeatureMask().value as Int
        val featureMask = notify.takeIf { it > 1 }
            ?: mBtViewModel.cardPosition
        if (featureMask >= 1 && AirpodsUtilsHolder.parseFeatureMask(featureMask).supportsNoiseCancellation) {
            var selectedIndex = -1
            addNoiseList(featureMask).also { list ->
                list.find { it.type == 1 }?.let { selectedItem ->
                    selectedIndex = list.indexOf(selectedItem)
                }
                if (selectedIndex != -1) {
                    mBinding.airpodsFuncSettings.setItems(list, selectedIndex)
                }
            }
        }
    }

    /**
     * Set by connectDevice when the wait times out; updateConnectStatus reads it to let the
     * DISCONNECTED update through and to show the timeout hint.
     */
    private var didLastConnectTimeout: Boolean = false

    private fun connectDevice() {
        startNewConnectAttempt()
        // startNewConnectAttempt has just bumped the counter, so the value captured here
        // identifies this attempt in the catch block.
        val attemptSeq = connectAttemptSeq

        connectionJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The connect request runs on IO; success is judged only by polling the view
                // model's state afterwards.
                withContext(Dispatchers.IO) {
                    OplusBluetoothAdapterWrapper.connect(mMac)
                }
                // Polls every 500 ms for up to 20000 ms, about 40 checks; withTimeoutOrNull
                // returns null on timeout, which becomes false.
                val connected = withTimeoutOrNull(PAIRED_TIMEOUT) {
                    while (mBtViewModel.getConnectState() != BluetoothProfile.STATE_CONNECTED) {
                        delay(500L)
                    }
                    true
                } ?: false
                Logger2.forest.debugWithTag(TAG, "connectDevice: connected=$connected")
                if (connected) {
                    didLastConnectTimeout = false
                    mBtViewModel.setConnectState(BluetoothProfile.STATE_CONNECTED)
                } else {
                    didLastConnectTimeout = true
                    Logger2.forest.warnWithTag(
                        TAG,
                        "connect timeout reached(source=AirpodsFragment, no toast here), attemptId=$attemptSeq, mac=${
                            AddressMasker.mask(mMac)
                        }"
                    )
                    // Errors from disconnect are swallowed, so the state is still set to
                    // DISCONNECTED.
                    runCatching { OplusBluetoothAdapterWrapper.disconnect(mMac) }
                    mBtViewModel.setConnectState(BluetoothProfile.STATE_DISCONNECTED)
                }
            } catch (e: RuntimeException) {
                Logger2.forest.debugWithTag(TAG, "connectDevice: Exception=$e")
                // A failure is not a timeout, so no timeout hint is shown for it.
                didLastConnectTimeout = false
                // Only the newest attempt, when not cancelled, may set DISCONNECTED. An older attempt cancelled by
                // startNewConnectAttempt can land in this catch as well, because
                // CancellationException is a RuntimeException.
                if (attemptSeq == connectAttemptSeq && e !is CancellationException) {
                    mBtViewModel.setConnectState(BluetoothProfile.STATE_DISCONNECTED)
                }
            } finally {
                // Stopping the polling and clearing connectionJob before updateConnectStatus makes
                // isConnectAttemptInProgress false, so the final state is not ignored.
                deviceInfoPollingJob?.cancel()
                deviceInfoPollingJob = null
                connectionJob = null // Clear after completion
                updateConnectStatus()
            }
        }
    }

    /**
     * Start a new connection attempt: cancel old jobs and create new polling job
     */
    private fun startNewConnectAttempt() {
        // Cancelling the previous connect job makes its catch see a CancellationException and a
        // stale attempt number, so it does not overwrite the state.
        connectionJob?.cancel()
        connectionJob = null
        deviceInfoPollingJob?.cancel()
        deviceInfoPollingJob = null
        didLastConnectTimeout = false
        connectAttemptSeq += 1
        // updateConnectStatus runs while both jobs are null, so its CONNECTING branch draws the
        // loading state.
        mBtViewModel.setConnectState(BluetoothProfile.STATE_CONNECTING)
        updateConnectStatus()
        // Errors from each fetch are swallowed, and isActive ends the loop once the job is
        // cancelled.
        deviceInfoPollingJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            while (isActive) {
                runCatching { mBtViewModel.fetchDeviceInfo(mMac) }
                delay(500)
            }
        }
    }


    private fun initClickListener() {
        // The popup has one menu item, which opens the delete flow; deletion needs both the
        // connect and scan permissions, and without them the permissions are requested instead.
        mNormalPopupWindow = NormalPopupWindow(requireActivity()).apply {
            setItems(
                arrayListOf(
                    CardItem(getString(StringRes.delete_device_menu), true).apply { setCount(1) }
                )
            )
            setDismissOnTouchOutside(true)
            setOnItemClickListener { _, _, _, _ ->
                if (mNormalPopupWindow?.isShowing == true) {
                    if (PermissionUtils.hasBluetoothConnectPermission() && PermissionUtils.hasBluetoothScanPermission()) {
                        showRemoveDeviceDialog()
                    } else {
                        requestBluetoothPermissions()
                    }
                    mNormalPopupWindow?.dismiss()
                }
            }
        }

        mBinding.subtitleText.setOnClickListener {
            dismissPanel()
        }

        mBinding.iconStatus.setOnClickListener {
            // The horizontal offset depends on layout direction, 350 for RTL and -210 for LTR,
            // with a vertical offset of 110.
            val isRTL = it.layoutDirection == View.LAYOUT_DIRECTION_RTL
            mNormalPopupWindow?.showAtAnchor(
                it, false, if (isRTL) POPUP_X_OFFSET_RTL else POPUP_X_OFFSET_LTR, POPUP_Y_OFFSET
            )
        }

        mBinding.rowDetail.setOnClickListener {
            Logger2.forest.debugWithTag(TAG, "devDisconnect click")
            // Disconnect is sent only when connected; in any other state the tap is ignored.
            if (mBtViewModel.getConnectState() == BluetoothProfile.STATE_CONNECTED) {
                mBtViewModel.appendAction("disconnect")
                OplusBluetoothAdapterWrapper.disconnect(mMac)
            }
        }

        mBinding.connectStateButton.setOnClickListener {
            Logger2.forest.debugWithTag(TAG, "airpodsConnect click ${mBtViewModel.getConnectState()}")
            // Order matters: a disabled adapter always prompts first, a running attempt swallows
            // the tap, and a tap while already connected matches no branch.
            when {
                !OplusBluetoothAdapterWrapper.isDefaultAdapterEnabled() -> {
                    // Bluetooth is disabled, show confirmation dialog
                    showConfirmDialog()
                }
                isConnectAttemptInProgress() -> {
                    // A connection attempt is already in progress, ignore this click
                }
                mBtViewModel.getConnectState() != BluetoothProfile.STATE_CONNECTED -> {
                    // Disconnected or timed out, start new connection attempt
                    mBtViewModel.appendAction("connect")
                    connectDevice()
                }
            }
        }

        // The callback indexes mAirpodsFuncList, which lines up with the selector because setItems
        // received that same list object.
        mBinding.airpodsFuncSettings.setConfig(mMac, mBtViewModel.deviceSecondaryType) { index ->
            Logger2.forest.debugWithTag(TAG, "airpodsFuncSettings click ${mAirpodsFuncList[index].type}")
            mBtViewModel.setExtendFeatureStatus(mMac, mAirpodsFuncList[index].type)
            mBtViewModel.appendAction(mAirpodsFuncList[index].key)
        }

        mBinding.airpodsSelfSpaceAudio.setOnClickListener {
            mBtViewModel.appendAction("airpods_self_audio")
            // runCatching also covers an ActivityNotFoundException; if startActivity throws, the
            // host activity is not finished.
            runCatching {
                val intent = Intent("oplus.intent.action.settings.SOUND_EFFECTS_MAIN")
                intent.putExtra("address", mMac)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                this.requireActivity().finish()
            }
        }

        mBinding.rowActions.setOnClickListener {
            // Ignored while Bluetooth is off; otherwise it opens the device settings screen and
            // finishes the host activity, as the airpodsSelfSpaceAudio row does.
            if (!OplusBluetoothAdapterWrapper.isDefaultAdapterEnabled()) return@setOnClickListener
            mBtViewModel.appendAction("airpods_func")
            runCatching {
                val intent = Intent("com.oplus.mydevices.AIRPODS_SETTING")
                intent.putExtra("address", mMac)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                this.requireActivity().finish()
            }
        }
    }


    /**
     * Ask the system to enable Bluetooth
     */
    private fun requestEnableBluetooth() {
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        // The system dialog's result only reaches enableBluetoothLauncher, which logs it.
        enableBluetoothLauncher.launch(enableBtIntent)
    }


    private fun showConfirmDialog() {
        // A dialog that is still showing blocks a second one; a dismissed one is replaced by a new
        // instance.
        if (alertDialog != null && alertDialog!!.isShowing) {
            Logger2.forest.debugWithTag(TAG, "showConfirmDialog, checked: is dialog showing. return")
            return
        }
        // The open button goes ahead only if BLUETOOTH_CONNECT or BLUETOOTH_ADMIN is held; with
        // neither, it logs and returns.
        alertDialog = AlertDialogBuilder(requireActivity())
            .setTitle(getString(StringRes.bt_notify))
            .setMessage(getString(StringRes.bt_open_confirm))
            .setNegativeButton(getString(StringRes.cancel), null)
            .setPositiveButton(getString(StringRes.open)) { dialog, which ->
                if (!PermissionUtils.hasPermission(Manifest.permission.BLUETOOTH_CONNECT) && !PermissionUtils.hasPermission(
                        Manifest.permission.BLUETOOTH_ADMIN
                    )
                ) {
                    Logger2.forest.warnWithTag(TAG, " open bluetooth faild ! ")
                    return@setPositiveButton
                }
                requestEnableBluetooth()
            }.setCancelable(true).create()
        alertDialog?.show()
    }

    companion object {
        private const val TAG = "AirpodsFragment"
        private const val POPUP_X_OFFSET_RTL = 350
        private const val POPUP_X_OFFSET_LTR = -210
        private const val POPUP_Y_OFFSET = 110
        /**
         * Upper bound in milliseconds for the polling loop in connectDevice.
         */
        private const val PAIRED_TIMEOUT: Long = 20000
        /**
         * Inclusive low-battery threshold used by updateBatteryStatus and by the headset progress
         * drawable.
         */
        const val LOW_POWER_CRITICAL_VALUE = 20
    }
}
