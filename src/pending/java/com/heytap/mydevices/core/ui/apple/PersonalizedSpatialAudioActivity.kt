/*
 * Runs a settings screen where the user chooses between two spatial audio modes, closed and fixed,
 * for one Bluetooth device whose MAC address arrives in the launch intent. Picking a mode swaps
 * the looping preview video and sends parameter strings through AudioManager. If audition is
 * switched on, it also plays the matching asset audio while holding audio focus. The starting mode
 * comes from SpatialAudioStore, and the store is rewritten whenever the system Spatializer reports
 * that its enabled state changed. A broadcast receiver follows connection changes for that same
 * address and enables or dims the controls. onCreate must read the address and obtain the
 * AudioManager before the initial mode is applied.
 */
package com.heytap.mydevices.core.ui.apple

import common.AddressUtils
import app.core.AppLogger
import common.AudioFocusManager
import app.core.ColorIds
import app.core.CommonDrawableIds
import app.core.ColorUtils
import common.ConfigurationUtils
import app.core.DrawableIds
import common.DrawableResolver
import common.Layouts
import common.PermissionUtils
import common.PreviewPlayer
import app.core.RawIds
import common.SpatialAudioStore
import app.core.StringIds
import common.ThreadUtils
import app.core.ViewIds
import common.ViewUtils
import app.core.WindowInsetsHelper

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.media.AudioManager
import android.media.AudioManager.OnAudioFocusChangeListener
import android.media.Spatializer
import android.media.Spatializer.OnHeadTrackerAvailableListener
import android.media.Spatializer.OnSpatializerStateChangedListener
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.airbnb.lottie.LottieAnimationView
import com.coui.appcompat.scrollview.COUIScrollView
import com.coui.appcompat.toolbar.COUIToolbar
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.DisplayUtils
import com.heytap.mydevices.core.ui.BaseActivity
import com.heytap.mydevices.core.ui.view.AlphaMovieView

class PersonalizedSpatialAudioActivity : BaseActivity() {

    /**
     * Assigned in registerSpatializerListeners; every parameter call goes through it with a safe
     * call, so until it is set, mode changes send nothing.
     */
    private var audioManager: AudioManager? = null

    /**
     * Assigned whenever isBondedDevice obtains an adapter from the BluetoothManager.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null

    private val toolbar: COUIToolbar by bindView(ViewIds.toolbar)

    private val scrollView: COUIScrollView by bindView(ViewIds.scroll_view)
    private val previewView: AlphaMovieView by bindView(ViewIds.preview_video)

    private val animationView: LottieAnimationView by bindView(ViewIds.audition_animation)
    private val auditionButton: LinearLayout by bindView(ViewIds.audition_button)
    private val auditionText: TextView by bindView(ViewIds.audition_text)

    private val closeButton: LinearLayout by bindView(ViewIds.close_button)
    private val fixButton: LinearLayout by bindView(ViewIds.fix_button)

    private val closeIcon: ImageView by bindView(ViewIds.close_icon)
    private val fixIcon: ImageView by bindView(ViewIds.fix_icon)
    private val fixLabel: AppCompatTextView by bindView(ViewIds.fix_label)
    private val closeLabel: AppCompatTextView by bindView(ViewIds.close_label)

    /**
     * Current mode, either KEY_AUDIO_CLOSE or KEY_AUDIO_FIX; startAudition picks the audio asset
     * from it and treats any value other than fix as closed.
     */
    private var audioType = KEY_AUDIO_CLOSE
    private val previewButton: LinearLayout by bindView(ViewIds.preview_container)
    /**
     * Audition toggle owned by auditionButton; startAudition returns early while it is false, so
     * mode clicks and reconnects only produce sound once the user has turned audition on.
     */
    private var isAuditioning = false

    /**
     * Target device address from the intent extra; it filters broadcasts, keys the stored mode and
     * forms the last field of the head-tracker parameter.
     */
    private var macAddress: String? = null


    /**
     * Lazy, so one listener instance is handed to both requestFocus and abandonFocus.
     */
    private val audioFocusListener by lazy {
        OnAudioFocusChangeListener {
            AppLogger.warn(LOG_TAG, "onAudioFocusChange, focusChange: $it")
            if (AudioFocusManager.isFocusLoss(it)) {
                ThreadUtils.mainHandler()
                    .postDelayed({}, 100)
            }
        }
    }

    /**
     * Recomputes toolbar and decor view insets on every configuration change this activity
     * receives.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyWindowInsets()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layouts.activity_personalized_spatial_audio)

        ViewUtils.applyScrollSettings(scrollView, true)

        AppLogger.info(LOG_TAG, "onCreate")

        // Runs first because initAudioType loads the stored mode by this address.
        readMacAddress()
        setupToolbar(StringIds.personalized_spatial_audio_title)
        applyWindowInsets()
        // Also assigns audioManager, so it must come before initAudioType; otherwise
        // applyFixedMode or applyClosedMode would send no parameters.
        registerSpatializerListeners()
        // Registers the Bluetooth receiver, which onDestroy unregisters.
        initListeners()
        initAudioType()
    }

    private val spatializerStateListener = SpatializerStateListener()

    /**
     * Keeps SpatialAudioStore in step with the system: when the spatializer's enabled flag flips,
     * the matching mode is saved under the current address; availability changes are only logged.
     */
    private inner class SpatializerStateListener : OnSpatializerStateChangedListener {
        override fun onSpatializerAvailableChanged(spatializer: Spatializer, available: Boolean) {
            AppLogger.info(LOG_TAG, "onSpatializerAvailableChanged: $available")
        }

        override fun onSpatializerEnabledChanged(spatializer: Spatializer, enabled: Boolean) {
            AppLogger.info(
                LOG_TAG,
                "onSpatializerEnabledChanged: $enabled",
            )

            // For example, enabled = true stores "fix", so the next initAudioType selects the
            // fixed button.
            val currentAudioType = if (enabled) KEY_AUDIO_FIX else KEY_AUDIO_CLOSE
            macAddress?.let { SpatialAudioStore.saveAudioType(it, currentAudioType) }
        }
    }

    /**
     * Head-tracker availability changes are only logged.
     */
    private val headTrackerListener = OnHeadTrackerAvailableListener { spatializer, enabled ->
        onHeadTrackerChanged(spatializer, enabled)
    }

    private fun onHeadTrackerChanged(spatializer: Spatializer, enabled: Boolean) {
        AppLogger.info(LOG_TAG, "onHeadTrackerAvailableChanged: $enabled")
    }

    private var spatializer: Spatializer? = null

    private fun initListeners() {
        registerBluetoothReceiver()

        // Fix click: clears both icons, switches the mode and video, restarts sound only if
        // audition is already on, marks the fix icon, then sends fixed-mode parameters; the close
        // handler below mirrors this with the closed assets and parameters.
        fixButton.setOnClickListener {
            resetModeButtons() // 清除所有按钮状态（背景、选中）

            audioType = KEY_AUDIO_FIX
            previewView.setDataSource(PREVIEW_AUDIO_FIX_MP4) // 切换视频
            previewView.setLooping(true)
            previewView.start()
            startAudition()

            fixIcon.apply {
                isSelected = true
                setBackgroundResource(DrawableIds.mode_icon_selected_bg)
            }
            applyFixedMode()
        }

        closeButton.setOnClickListener {
            resetModeButtons()

            audioType = KEY_AUDIO_CLOSE
            previewView.setDataSource(PREVIEW_AUDIO_CLOSED_MP4)
            previewView.setLooping(true)
            previewView.start()
            startAudition()

            closeIcon.apply {
                isSelected = true
                setBackgroundResource(DrawableIds.mode_icon_selected_bg)
            }
            applyClosedMode()
        }

        // The flag flips first so that startAudition's guard sees the new value; switching off
        // resets the UI and stops playback.
        auditionButton.setOnClickListener {
            isAuditioning = !isAuditioning

            if (isAuditioning) {
                startAudition()
            } else {
                stopAuditionUi()
            }
        }
    }

    /**
     * Used on disconnect; isAuditioning is left unchanged, so after a reconnect enablePreview's
     * startAudition resumes sound only if the user had audition on.
     */
    private fun disablePreview() {
        previewButton.isEnabled = false
        previewView.pause()
        setControlsEnabled(false)
        stopAuditionUi()
    }

    private fun enablePreview() {
        previewButton.isEnabled = true
        previewView.start()
        setControlsEnabled(true)
        startAudition()
    }

    private fun setControlsEnabled(enabled: Boolean) {
        // Disabled controls are dimmed to 0.6 alpha and fully shown at 1.0; auditionButton itself
        // is not touched here.
        val alpha = if (enabled) 1.0f else 0.6f

        fixIcon.alpha = alpha
        closeIcon.alpha = alpha
        fixLabel.alpha = alpha
        closeLabel.alpha = alpha
        closeButton.isClickable = enabled
        closeButton.isEnabled = enabled
        fixButton.isClickable = enabled
        fixButton.isEnabled = enabled
    }



    /** 停止试听 UI 与播放 */
    private fun stopAuditionUi() {
        auditionButton.isSelected = false
        auditionText.setText(StringIds.audition_idle)
        showStaticIcon()
        auditionText.setTextColor(ColorUtils.getColor(this, ColorIds.audition_text_idle))
        stopPreviewPlayback()
    }

    /** 停止音频，释放焦点 */
    private fun stopPreviewPlayback() {
        // Stopping is wrapped so that a player failure still lets focus be abandoned afterwards.
        try {
            AppLogger.debug(LOG_TAG, "updatePreviewView, MediaPlayer stop, playState = ${PreviewPlayer.getInstance().getPlayState()}")
            PreviewPlayer.getInstance().stop()
        } catch (e: Exception) {
            AppLogger.exception(LOG_TAG, "updatePreviewView, stop MediaPlayer, error: ", e)
        }
        AudioFocusManager.getInstance().abandonFocus(audioFocusListener, LOG_TAG)
    }

    /**
     * Called from startAudition to replace the static icon with the playing animation;
     * showStaticIcon reverses it.
     */
    private fun resetAnimation() {
        animationView.setImageDrawable(null) // 清除静态图标
        animationView.setAnimation(RawIds.audition_playing_animation) // 切 JSON
        animationView.p() // 播动画
    }

    private fun startAudition() {
        if (!isAuditioning) {
            AppLogger.debug(LOG_TAG, "need press audition button  $isAuditioning")
            return
        }

        // Button state, text and colour are set before the animation, then the sound is chosen:
        // audioType "fix" plays the fixed m4a, anything else the closed one.
        auditionButton.isSelected = true
        auditionText.setText(StringIds.audition_playing)
        auditionText.setTextColor(ColorUtils.getColor(this, ColorIds.audition_text_playing))

        resetAnimation()

        when (audioType) {
            KEY_AUDIO_FIX -> playPreviewAudio(PREVIEW_AUDIO_FIX_M4A)
            else -> playPreviewAudio(PREVIEW_AUDIO_CLOSED_M4A)
        }
    }

    /**
     * Used by stopAuditionUi to return from the playing animation to the static drawable.
     */
    private fun showStaticIcon() {
        animationView.f()
        animationView.setImageDrawable(DrawableResolver.getDrawable(this, DrawableIds.audition_static_icon))
    }

    /** 初始化音频类型 */
    private fun initAudioType() {
        AppLogger.debug(LOG_TAG, "initAudioType  $audioType")
        // Both icons are cleared before the store is read so exactly one ends up selected; the log
        // line above still shows the default "close".
        resetModeButtons()
        // Any value other than KEY_AUDIO_FIX lands in the else branch, so closed is the fallback
        // mode.
        audioType = SpatialAudioStore.getAudioType(macAddress)

        when (audioType) {
            KEY_AUDIO_FIX -> {
                previewView.setDataSource(PREVIEW_AUDIO_FIX_MP4)
                previewView.setLooping(true)
                previewView.start()
                fixIcon.apply {
                    isSelected = true
                    setBackgroundResource(DrawableIds.mode_icon_selected_bg)
                }
                applyFixedMode()
            }

            else -> {
                previewView.setDataSource(PREVIEW_AUDIO_CLOSED_MP4)
                previewView.setLooping(true)
                previewView.start()
                closeIcon.apply {
                    isSelected = true
                    setBackgroundResource(DrawableIds.mode_icon_selected_bg)
                }
                applyClosedMode()
            }
        }
        // Audition is off at start, so the static icon is shown directly without going through
        // showStaticIcon.
        animationView.setImageDrawable(DrawableResolver.getDrawable(this, DrawableIds.audition_static_icon))
    }

    /**
     * If the audio service is unavailable, spatializer stays null and neither listener is
     * registered; both callbacks run on the main executor, and onDestroy removes them.
     */
    private fun registerSpatializerListeners() {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        spatializer = audioManager?.getSpatializer()

        spatializer?.addOnSpatializerStateChangedListener(
            ThreadUtils.mainExecutor(),
            spatializerStateListener,
        )

        spatializer?.addOnHeadTrackerAvailableListener(
            ThreadUtils.mainExecutor(),
            headTrackerListener,
        )
    }

    private fun setupToolbar(titleResId: Int) {
        // In portrait the status bar height becomes the toolbar's top padding; landscape keeps the
        // existing padding.
        if (!ConfigurationUtils.isLandscape(resources.configuration)) {
            toolbar.setPadding(
                toolbar.paddingLeft,
                DisplayUtils.getStatusBarHeight(this),
                toolbar.paddingRight,
                toolbar.paddingBottom,
            )
        }

        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            s(true)
            u(getString(titleResId))
        }
        toolbar.setIsTitleCenterStyle(false)
        // The navigation icon closes the screen.
        toolbar.setNavigationOnClickListener() { finish() }
    }

    /**
     * True only when the address is non-null, the connect permission is held, an adapter exists
     * and a bonded device has this exact address string; a SecurityException while listing bonded
     * devices yields false.
     */
    private fun isBondedDevice(address: String?): Boolean {
        address ?: return false
        if (!PermissionUtils.hasBluetoothConnectPermission()) {
            AppLogger.warn(LOG_TAG, "BLUETOOTH_CONNECT permission not granted")
            return false
        }

        val bluetoothManager = BaseApplication.context
            .getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.getAdapter().also { this.bluetoothAdapter = it }
            ?: return false

        return try {
            bluetoothAdapter.bondedDevices.any {
                if (address == it.address) {
                    AppLogger.info(LOG_TAG, "is already bonded device $address")
                    true
                } else {
                    false
                }
            }
        } catch (e: SecurityException) {
            AppLogger.exception(LOG_TAG, "Bluetooth permission denied", e)
            false
        }
    }

    /**
     * A missing or empty extra is logged and finish() is requested.
     */
    private fun readMacAddress() {
        if (intent != null) {
            macAddress = intent.getStringExtra(KEY_MAC_ADDRESS)
        }
        if (TextUtils.isEmpty(macAddress)) {
            AppLogger.error(LOG_TAG, " need mAddress ! ")
            finish()
        }
    }

    /**
     * Focus is requested on the calling thread before the asset is opened on the IO executor; open
     * or play failures are only logged, and focus stays held until stopPreviewPlayback or onStop
     * abandons it.
     */
    private fun playPreviewAudio(previewAudio: String?) {
        previewAudio ?: return

        AudioFocusManager.getInstance().requestFocus(audioFocusListener, LOG_TAG)

        ThreadUtils.ioExecutor().execute {
            try {
                val afd = assets.openFd(previewAudio)
                AppLogger.debug(
                    LOG_TAG,
                    "playPreviewAudio, MediaPlayer start, playState = ${PreviewPlayer.getInstance().getPlayState()}",
                )
                PreviewPlayer.getInstance().play(afd, true)
            } catch (e: Exception) {
                AppLogger.exception(LOG_TAG, "playPreviewAudio, error: ", e)
            }
        }
    }

    /**
     * Releases the video view and removes both spatializer listeners; unregisterReceiver throws
     * IllegalArgumentException when the receiver is not registered, which the catch absorbs.
     */
    override fun onDestroy() {
        super.onDestroy()

        AppLogger.debug(LOG_TAG, " onDestroy ")
        previewView.release()
        spatializer?.removeOnSpatializerStateChangedListener(spatializerStateListener)
        spatializer?.removeOnHeadTrackerAvailableListener(headTrackerListener)
        try {
            unregisterReceiver(bluetoothReceiver)
        } catch (e: Exception) {
            AppLogger.info(LOG_TAG, " excetption ")
        }
    }

    /**
     * Halts the animation and sound and gives up focus, but leaves isAuditioning and the audition
     * button text as they were.
     */
    override fun onStop() {
        super.onStop()

        animationView.f()

        try {
            AppLogger.debug(LOG_TAG, "onStop, MediaPlayer stop, playState = ${PreviewPlayer.getInstance().getPlayState()}")
            PreviewPlayer.getInstance().stop()
        } catch (e: Exception) {
            AppLogger.exception(LOG_TAG, "onStop, stop MediaPlayer, error: ", e)
        }

        AudioFocusManager.getInstance().abandonFocus(audioFocusListener, LOG_TAG)
    }


    private val bluetoothReceiver = BluetoothStateReceiver()

    /**
     * Acts only on broadcasts whose device address equals macAddress; all others are logged with
     * masked addresses and dropped.
     */
    private inner class BluetoothStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val device = intent?.getParcelableExtra(
                BluetoothDevice.EXTRA_DEVICE,
                BluetoothDevice::class.java,
            )
            val action = intent?.action

            AppLogger.info(LOG_TAG, " action  ->  $action ")
            if (device?.address != macAddress) {
                AppLogger.info(
                    LOG_TAG,
                    " is not current device  ${device?.address?.let { AddressUtils.toLogString(it) }} , ${macAddress?.let {
                        AddressUtils.toLogString(it)
                    }} ",
                )
                return
            }
            when (action) {
                BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED -> {
                    // The adapter-level action carries EXTRA_CONNECTION_STATE; the -1 default
                    // matches neither branch, so intermediate states are ignored.
                    when (intent?.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1)) {
                        BluetoothAdapter.STATE_CONNECTED -> {
                            AppLogger.info(LOG_TAG, " device connect success !")
                            onDeviceConnected()
                        }

                        BluetoothAdapter.STATE_DISCONNECTED -> {
                            AppLogger.info(LOG_TAG, " deviced disconnected !")
                            onDeviceDisconnected()
                        }
                    }
                }

                // For the headset and A2DP profiles, connected counts only when the wrapper
                // reports the device connected and the address is bonded, while a disconnect on
                // either profile disables the preview immediately.
                BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED,
                BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED -> {
                    val state = intent?.getIntExtra(BluetoothProfile.EXTRA_STATE, -1)
                    val preState = intent?.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1)
                    AppLogger.info(LOG_TAG, "a2dp or hfp connect state $state")
                    when (state) {
                        BluetoothProfile.STATE_CONNECTED -> {
                            if (com.oplus.wrapper.bluetooth.BluetoothDevice(device).isConnected &&
                                isBondedDevice(device?.address)
                            ) {
                                AppLogger.info(LOG_TAG, "a2dp or hfp device connect success !")
                                onDeviceConnected()
                            }
                        }

                        BluetoothProfile.STATE_DISCONNECTED -> {
                            AppLogger.info(LOG_TAG, "a2dp or hfp deviced disconnected !")
                            onDeviceDisconnected()
                        }

                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Listens for three connection-state actions; the filter is built inline and registered inside
     * apply, where it is the receiver object.
     */
    private fun registerBluetoothReceiver() {
        AppLogger.info(LOG_TAG, " registeBluetoothBroadCast ")

        IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
            addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
            addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)

            registerReceiver(bluetoothReceiver, this)
        }
    }


    /** 重置 ImageView 状态 */
    private fun resetModeButtons() {
        // Restores the default background and clears selection on both icons before one of them is
        // marked again.
        closeIcon?.apply {
            setBackgroundResource(CommonDrawableIds.mode_icon_default_bg)
            isSelected = false
        }
        fixIcon?.apply {
            setBackgroundResource(CommonDrawableIds.mode_icon_default_bg)
            isSelected = false
        }
    }

    /**
     * Passes a prefixed parameter string to AudioManager.setParameters;
     * HEADTRACKING_MODE_DISABLED, for example, ends the string with
     * ";setDesiredHeadTrackingMode;-1".
     */
    private fun setDesiredHeadTrackingMode(mode: Int) {
        AppLogger.info(LOG_TAG, "setDesiredHeadTrackingMode: $mode")
        audioManager?.setParameters("OPLUS_AUDIO_SET_SPATIALIZER_AUDIO;setDesiredHeadTrackingMode;$mode")
    }

    /**
     * The address is masked only in the log; the parameter carries it in full, and a null mac
     * becomes the text "null" through the string template.
     */
    private fun setHeadTrackerEnabled(enable: Boolean, mac: String?) {
        AppLogger.info(
            LOG_TAG,
            "setHeadTrackerEnabled: $enable , ${if (mac != null) AddressUtils.toLogString(mac) else null}",
        )
        audioManager?.setParameters("OPLUS_AUDIO_SET_SPATIALIZER_AUDIO;setHeadTrackerEnabled;$enable;$mac")
    }

    /** 设置窗口边距 */
    private fun applyWindowInsets() {
        WindowInsetsHelper.applyInsets(toolbar)
        WindowInsetsHelper.applyInsets(window.decorView)
    }

    /**
     * Closed mode: spatializer off and head tracker off.
     */
    private fun applyClosedMode() {
        setSpatializerEnable(false)
        setHeadTrackerEnabled(false, macAddress)
    }

    /**
     * For example, enable = true sends the prefix followed by ";setEnabled;true".
     */
    private fun setSpatializerEnable(enable: Boolean) {
        AppLogger.info(LOG_TAG, "setSpatializerEnable: $enable")
        audioManager?.setParameters("OPLUS_AUDIO_SET_SPATIALIZER_AUDIO;setEnabled;$enable")
    }

    /**
     * Fixed mode: spatializer on, head tracker off, then the desired head-tracking mode is set to
     * the disabled constant, in that order.
     */
    private fun applyFixedMode() {
        setSpatializerEnable(true)
        setHeadTrackerEnabled(false, macAddress)
        setDesiredHeadTrackingMode(HEADTRACKING_MODE_DISABLED)
    }

    /**
     * Connection events from the receiver route here, keeping the preview enabled only while the
     * device is connected.
     */
    private fun onDeviceConnected() {
        enablePreview()
    }

    private fun onDeviceDisconnected() {
        disablePreview()
    }

    companion object {
        /**
         * The m4a names are opened through assets.openFd for audition sound; the mp4 names are
         * handed to the preview video view.
         */
        private const val PREVIEW_AUDIO_CLOSED_M4A =
            "melody_ui_spatial_audio_closed.m4a"
        private const val PREVIEW_AUDIO_FIX_M4A =
            "melody_ui_spatial_audio_fixed.m4a"
        private const val PREVIEW_AUDIO_CLOSED_MP4 =
            "melody_ui_spatial_effect_closed.mp4"
        private const val PREVIEW_AUDIO_FIX_MP4 =
            "melody_ui_spatial_effect_fixed.mp4"

        /**
         * Sent as the head-tracking mode by applyFixedMode.
         */
        private const val HEADTRACKING_MODE_DISABLED = -1

        /**
         * Mode values written and read back through SpatialAudioStore; KEY_MAC_ADDRESS is the
         * intent extra name read by readMacAddress.
         */
        private const val KEY_AUDIO_CLOSE = "close"
        private const val KEY_AUDIO_FIX = "fix"
        private const val KEY_MAC_ADDRESS = "mac_address"
    }
}
