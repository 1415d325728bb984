/*
 * Lets the user choose between two spatial-audio modes, fixed or off, for the single Bluetooth
 * device named by the "mac_address" intent extra, and previews each mode with a looping video and
 * an optional audio clip. On creation it reads the address, registers spatializer and Bluetooth
 * listeners, asks a remote service for the stored mode, and applies that mode through AudioManager
 * parameter strings. Tapping a mode changes audioType, the video, the highlight and the audio
 * parameters, and the spatializer's enabled callback writes the mode back to the remote service.
 * Connection and SCO route changes enable or grey out the controls and start or stop the audition.
 * onStop stops playback, and onDestroy removes the listeners and the receiver.
 */
package com.oplus.mydevices.bluetooth.airpods

import app.core.AddressMasker
import app.core.AnimationRes
import app.core.AppDispatchers
import app.core.AudioFocusHelper
import app.core.BatteryDrawables
import app.core.BluetoothNameUtils
import app.core.ColorIds
import app.core.ColorUtils
import app.core.DisplayHelper
import app.core.DrawableIds
import app.core.DrawableLoader
import androidx.core.view.ViewCompat
import org.koin.android.ext.android.getKoin
import app.core.LayoutIds5
import androidx.lifecycle.lifecycleScope
import app.core.Logger2
import app.core.MelodyExecutors
import app.core.PreviewMediaPlayer
import app.core.StringIds
import app.core.UiIpcManager
import app.core.ViewIds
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
import android.media.Spatializer
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.airbnb.lottie.LottieAnimationView
import com.coui.appcompat.scrollview.COUIScrollView
import com.coui.appcompat.toolbar.COUIToolbar
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.DisplayUtils
import com.oplus.mydevices.bluetooth.ui.view.AlphaMovieView
import com.oplus.mydevices.deviceui.devicecard.BaseActivity

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PersonalizedSpatialAudioActivity : BaseActivity() {

    companion object {
        /**
         * Group name passed as the first argument of both remoteRequest calls; it is public while
         * the get and set method names stay private.
         */
        const val METHOD_AIRPODS = "method_airpods"
        private const val METHOD_GET_SPATIAL_AUDIO = "get_spatial_audio"
        private const val METHOD_SET_SPATIAL_AUDIO = "set_spatial_audio"
        /**
         * The only values this class assigns itself; a string from the remote service is stored as
         * is, and anything other than AUDIO_TYPE_FIX is then handled as off.
         */
        const val AUDIO_TYPE_FIX = "fix"
        const val AUDIO_TYPE_CLOSE = "close"
        /**
         * Asset names opened with assets.openFd in startPreviewAudio; startAudition picks the one
         * matching audioType.
         */
        private const val VOICE_FIX = "melody_ui_spatial_audio_fixed.m4a"
        private const val VOICE_CLOSE = "melody_ui_spatial_audio_closed.m4a"

        /**
         * Passed to alphaMovieView.setDataSource, one per mode, and always played with looping on.
         */
        private const val VIDEO_FIX = "melody_ui_spatial_effect_fixed.mp4"
        private const val VIDEO_CLOSE = "melody_ui_spatial_effect_closed.mp4"
    }

    private val toolbar: COUIToolbar by bindView(ViewIds.toolbar)
    private val scrollView: COUIScrollView by bindView(ViewIds.scroll_view)
    private val alphaMovieView: AlphaMovieView by bindView(ViewIds.alpha_movie_view)
    private val animationView: LottieAnimationView by bindView(ViewIds.animation_view)
    private val auditionLayout: LinearLayout by bindView(ViewIds.audition_layout)
    private val statusText: TextView by bindView(ViewIds.status_text)

    private val closeLayout: LinearLayout by bindView(ViewIds.close_layout)
    private val fixLayout: LinearLayout by bindView(ViewIds.fix_layout)

    private val closeIcon: ImageView by bindView(ViewIds.close_icon)
    private val fixIcon: ImageView by bindView(ViewIds.fix_icon)

    private val closeLabel: AppCompatTextView by bindView(ViewIds.close_label)
    private val fixLabel: AppCompatTextView by bindView(ViewIds.fix_label)
    private val controlLayout: LinearLayout by bindView(ViewIds.control_layout)

    /**
     * Current mode; starts as AUDIO_TYPE_CLOSE and is replaced by the remote value in
     * initAudioType and by each mode tap. It selects the video, the preview clip and which
     * spatializer parameters are sent.
     */
    private var audioType = AUDIO_TYPE_CLOSE
    /**
     * Flipped only by the audition button. startAudition returns early while it is false, so mode
     * taps and reconnects make sound only after the user has switched audition on; stopAudition
     * leaves it unchanged, so a reconnect resumes playback.
     */
    private var auditioning = false

    /**
     * Both are set once in initSpatializer and stay null if the audio service is missing; every
     * use is null-safe, so parameter calls and the SCO check then do nothing.
     */
    private var spatializer: Spatializer? = null
    private var audioManager: AudioManager? = null

    /**
     * First read inside a background withContext block, so the Koin lookup is synchronized in case
     * two coroutines reach it at once.
     */
    private val remoteService: UiIpcManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get(UiIpcManager::class, null, null)
    }
    /**
     * Only written by isBondedDevice, which fetches the adapter again on each call.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Target device address from the intent; broadcasts for other devices are ignored, and it is
     * sent to the remote service and in the head tracker parameter.
     */
    private var macAddress: String? = null

    /**
     * Callbacks arrive on the main executor given in initSpatializer. An enabled change is sent to
     * the remote service as "<address>,fix" or "<address>,close" on a background dispatcher inside
     * lifecycleScope, so it is cancelled with the activity; nothing is sent while macAddress is
     * null, and failures are only logged.
     */
    private val spatializerStateChangeListener = object : Spatializer.OnSpatializerStateChangedListener {
        override fun onSpatializerAvailableChanged(spatializer: Spatializer, isAvailable: Boolean) {
            Logger2.infoTagged(TAG, "onSpatializerAvailableChanged: $isAvailable")
        }

        override fun onSpatializerEnabledChanged(spatializer: Spatializer, isEnabled: Boolean) {
            Logger2.infoTagged(TAG, "onSpatializerEnabledChanged: $isEnabled")
            macAddress?.let {
                // This local shadows the audioType field, which the callback does not change.
                val audioType = if (isEnabled) AUDIO_TYPE_FIX else AUDIO_TYPE_CLOSE
                this@PersonalizedSpatialAudioActivity.lifecycleScope.launch {
                    try {
                        withContext(AppDispatchers.background()) {
                            remoteService.remoteRequest(METHOD_AIRPODS, METHOD_SET_SPATIAL_AUDIO, "$it,$audioType")
                        }
                    } catch (e: Exception) {
                        Logger2.errorTagged(TAG, "remoteRequest setSpatialAudio error", e)
                    }
                }
            }
        }
    }

    /**
     * Only logs; head tracker availability does not affect the UI.
     */
    private val headTrackerListener = Spatializer.OnHeadTrackerAvailableListener { _, isAvailable ->
        Logger2.infoTagged(TAG, "onHeadTrackerAvailableChanged: $isAvailable")
    }

    /**
     * Every exception thrown while handling a broadcast is caught and logged, so a missing or
     * malformed extra cannot crash the activity.
     */
    private val bluetoothReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                // The typed getParcelableExtra overload exists from API 33 on.
                val device = intent?.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)

                val action = intent?.action
                Logger2.infoTagged(TAG, " action  ->  $action ")

                // Checked before the address filter, so a route change re-evaluates the controls
                // whichever device the intent names, including none.
                if ("android.media.ACTION_AUDIO_DEVICE_ROUTE_CHANGED" == action) {
                    checkScoState()
                }
                // Only events of the device this page was opened for are handled
                if (device?.address != macAddress) {
                    Logger2.infoTagged(
                        TAG,
                        " is not current device  ${device?.address?.let {
                            AddressMasker.mask(
                                it
                            )
                        }} , ${macAddress?.let {
                            AddressMasker.mask(
                                it
                            )
                        }} "
                    )
                    return
                }

                when (action) {
                    // A missing extra yields -1, which falls to the empty else branch and is
                    // ignored.
                    BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED -> {
                        val state = intent?.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1)
                        when (state) {
                            BluetoothAdapter.STATE_CONNECTED -> {
                                Logger2.infoTagged(TAG, " device connect success !")
                                onScoConnected()
                            }

                            BluetoothAdapter.STATE_DISCONNECTED -> {
                                Logger2.infoTagged(TAG, " deviced disconnected !")
                                onScoDisconnected()
                            }

                            else -> {}
                        }
                    }

                    // Headset and A2DP events share one branch. The adapter's STATE_CONNECTED and
                    // STATE_DISCONNECTED constants have the same values as BluetoothProfile's, so
                    // they match EXTRA_STATE.
                    BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED,
                    BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED -> {
                        val state = intent?.getIntExtra(BluetoothProfile.EXTRA_STATE, -1)
                        val prev =
                            intent?.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1)
                        Logger2.infoTagged(TAG, "a2dp or hfp connect state $state")
                        when (state) {
                            BluetoothAdapter.STATE_CONNECTED -> {
                                // A connect only counts when the device reports itself connected
                                // and its address is in the bonded list; otherwise the controls
                                // keep their current state. Any disconnect disables them at once.
                                if (com.oplus.wrapper.bluetooth.BluetoothDevice(device).isConnected() && isBondedDevice(
                                        device?.address
                                    )
                                ) {
                                    Logger2.infoTagged(TAG, "a2dp or hfp device connect success !")
                                    onScoConnected()
                                }
                            }

                            BluetoothAdapter.STATE_DISCONNECTED -> {
                                Logger2.infoTagged(TAG, "a2dp or hfp deviced disconnected !")
                                onScoDisconnected()
                            }

                            else -> {}
                        }
                    }

                    else -> {}
                }
            } catch (e: Exception) {
                Logger2.errorTagged(TAG, "BluetoothReceiver exception: ${e.message}", e)
            }
        }
    }

    /**
     * Created once on first use, so requestFocus and every abandonFocus call receive the same
     * listener object.
     */
    private val focusChangeListener: AudioManager.OnAudioFocusChangeListener by lazy {
        AudioManager.OnAudioFocusChangeListener { focusChange ->
            Logger2.warnTagged(TAG, "onAudioFocusChange, focusChange: $focusChange")
            if (AudioFocusHelper.isFocusLost(focusChange)) {
                MelodyExecutors.mainHandler().postDelayed({
                }, 100)
            }
        }
    }

    /**
     * Insets are re-applied after rotation or other handled configuration changes; the toolbar's
     * status-bar padding from setupToolbar is not recomputed here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyEdgeToEdge()
    }

    /**
     * Order matters: setContentView comes before any bound view is touched, readIntentAddress
     * before the steps that send macAddress, and initSpatializer before initAudioType and
     * checkScoState, which need audioManager. finish() inside readIntentAddress does not return
     * from onCreate, so the later steps still run. checkScoState sets the initial enabled state of
     * the controls.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds5.activity_personalized_spatial_audio)
        ViewCompat.setNestedScrollingEnabled(scrollView, true)
        Logger2.infoTagged(TAG, "onCreate")
        readIntentAddress()
        setupToolbar(StringIds.personalized_spatial_audio_title)
        applyEdgeToEdge()
        initSpatializer()
        initListeners()
        initAudioType()
        checkScoState()
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * here that case is only logged.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger2.debugTagged(TAG, " onDestroy ")
        spatializer?.removeOnSpatializerStateChangedListener(spatializerStateChangeListener)
        spatializer?.removeOnHeadTrackerAvailableListener(headTrackerListener)
        alphaMovieView.release()
        try {
            unregisterReceiver(bluetoothReceiver)
        } catch (e: IllegalArgumentException) {
            Logger2.infoTagged(TAG, " excetption ")
        }
    }

    /**
     * Stops the animation and clip and releases focus, but leaves auditioning, the selected button
     * and the status text as they were.
     */
    override fun onStop() {
        super.onStop()
        animationView.cancelAnimation()
        try {
            Logger2.debugTagged(TAG, "onStop, MediaPlayer stop, playState = ${PreviewMediaPlayer.getInstance().getPlayState()}")
            PreviewMediaPlayer.getInstance().stop()
        } catch (e: Exception) {
            Logger2.errorTagged(TAG, "onStop, stop MediaPlayer, error: ", e)
        }
        AudioFocusHelper.getInstance().abandonFocus(focusChangeListener, TAG)
    }

    /**
     * Clears the highlight at once, then reads the stored mode off the main thread and applies it
     * back on the main thread. The response must be a Bundle holding the mode under
     * "CALL_PROCESS_RESPONSE"; a failed cast or any other exception falls back to close. A null
     * address is sent as an empty string.
     */
    private fun initAudioType() {
        Logger2.debugTagged(TAG, "initAudioType  $audioType")
        resetViewSelection()
        lifecycleScope.launch {
            try {
                val result = withContext(AppDispatchers.background()) {
                    val response = remoteService.remoteRequest(
                        METHOD_AIRPODS,
                        METHOD_GET_SPATIAL_AUDIO,
                        macAddress ?: "",
                    )
                    (response as Bundle).getString("CALL_PROCESS_RESPONSE")
                }
                // A null result becomes close; e.g. "fix" takes the fixed branch below, while any
                // other string stays in audioType but takes the off branch.
                audioType = result ?: AUDIO_TYPE_CLOSE
            } catch (e: Exception) {
                Logger2.errorTagged(TAG, "remoteRequest getSpatialAudio error", e)
                audioType = AUDIO_TYPE_CLOSE
            }
            // Applying the mode here also sends the matching spatializer parameters, not only the
            // UI state.
            if (audioType == AUDIO_TYPE_FIX) {
                alphaMovieView.setDataSource(VIDEO_FIX)
                alphaMovieView.setLooping(true)
                alphaMovieView.start()
                fixIcon.isSelected = true
                fixIcon.setBackgroundResource(DrawableIds.item_selected_background)
                enableFixedSpatialAudio()
            } else {
                alphaMovieView.setDataSource(VIDEO_CLOSE)
                alphaMovieView.setLooping(true)
                alphaMovieView.start()
                closeIcon.isSelected = true
                closeIcon.setBackgroundResource(DrawableIds.item_selected_background)
                disableSpatialAudio()
            }
        }

        // Runs before the coroutine resumes, so the idle preview icon shows while the remote call
        // is pending.
        animationView.setImageDrawable(DrawableLoader.getDrawable(this, DrawableIds.audition_preview_icon))
    }

    /**
     * Both listeners run on the main executor and are removed in onDestroy; with no spatializer
     * neither is registered.
     */
    private fun initSpatializer() {
        audioManager =
            getSystemService(AUDIO_SERVICE) as? AudioManager
        spatializer = audioManager?.spatializer
        spatializer?.addOnSpatializerStateChangedListener(
            MelodyExecutors.mainExecutor(),
            spatializerStateChangeListener
        )
        spatializer?.addOnHeadTrackerAvailableListener(
            MelodyExecutors.mainExecutor(),
            headTrackerListener
        )
    }

    /**
     * Status-bar padding is added only in portrait; in landscape the toolbar keeps its layout
     * padding. The navigation button finishes the activity.
     */
    private fun setupToolbar(titleResId: Int) {
        val configuration = resources.configuration
        if (!DisplayHelper.isLandscape(
                configuration
            )
        ) {
            toolbar.setPadding(
                toolbar.paddingLeft,
                DisplayUtils.getStatusBarHeight(this), toolbar.paddingRight,
                toolbar.paddingBottom
            )
        }
        setSupportActionBar(toolbar)
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.setTitle(getString(titleResId))
        }
        toolbar.setIsTitleCenterStyle(false)
        toolbar.setNavigationOnClickListener { _ ->
            finish()
        }
    }

    /**
     * Returns true only when the address is non-null, connect permission is granted, an adapter
     * exists and the exact string appears among bonded device addresses, so letter case must
     * match. A SecurityException while listing devices is logged and yields false.
     */
    private fun isBondedDevice(mac: String?): Boolean {
        mac?.let {
            if (!BluetoothNameUtils.hasConnectPermission()) {
                Logger2.warnTagged(TAG, "BLUETOOTH_CONNECT permission not granted")
                return false
            }
            val bluetoothManager =
                BaseApplication.context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            bluetoothAdapter = bluetoothManager.adapter
            bluetoothAdapter?.let {
                try {
                    for (d in it.bondedDevices) {
                        if (mac == d.address) {
                            Logger2.infoTagged(TAG, "is already bonded device $mac")
                            return true
                        }
                    }
                } catch (e: SecurityException) {
                    Logger2.errorTagged(TAG, "Bluetooth permission denied", e)
                }
            }
        }
        return false
    }

    /**
     * A missing or empty extra logs and finishes the activity; finish() only schedules the close,
     * so macAddress may still be null for the rest of onCreate.
     */
    private fun readIntentAddress() {
        if (intent != null) {
            macAddress =
                intent.getStringExtra("mac_address")
        }
        if (TextUtils.isEmpty(macAddress)) {
            Logger2.criticalTagged(TAG, " need mAddress ! ")
            finish()
        }
    }

    /**
     * Registers the receiver, then the click handlers. Each mode tap sets audioType before
     * startAudition so the matching clip plays, then highlights its icon and sends the parameters;
     * tapping the already selected mode repeats all of it.
     */
    private fun initListeners() {
        registerBluetoothReceiver()
        fixLayout.setOnClickListener { view ->
            resetViewSelection()
            audioType = AUDIO_TYPE_FIX
            alphaMovieView.setDataSource(VIDEO_FIX)
            alphaMovieView.setLooping(true)
            alphaMovieView.start()
            startAudition()

            fixIcon.isSelected = true
            fixIcon.setBackgroundResource(DrawableIds.item_selected_background)

            enableFixedSpatialAudio()
        }

        closeLayout.setOnClickListener { view ->
            resetViewSelection()
            audioType = AUDIO_TYPE_CLOSE
            alphaMovieView.setDataSource(VIDEO_CLOSE)
            alphaMovieView.setLooping(true)
            alphaMovieView.start()
            startAudition()

            closeIcon.isSelected = true
            closeIcon.setBackgroundResource(DrawableIds.item_selected_background)

            disableSpatialAudio()
        }

        // The flag is flipped before calling startAudition, because startAudition returns early
        // while it is false.
        auditionLayout.setOnClickListener { view: View? ->
            auditioning = !auditioning
            if (auditioning) {
                startAudition()
            } else {
                stopAudition()
            }
        }
    }

    private fun applyEdgeToEdge() {
        WindowInsetsHelper.applyInsets(toolbar)

        val decorView = window.decorView
        WindowInsetsHelper.applyInsets(decorView)
    }

    /**
     * RECEIVER_EXPORTED lets system Bluetooth and audio broadcasts reach the receiver; the flag
     * argument exists from API 33. Only initListeners calls this, once per activity.
     */
    fun registerBluetoothReceiver() {
        Logger2.infoTagged(TAG, " registeBluetoothBroadCast ")
        val intentFilter = IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
            addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
            addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
            addAction("android.media.ACTION_AUDIO_DEVICE_ROUTE_CHANGED")
        }
        registerReceiver(bluetoothReceiver, intentFilter, Context.RECEIVER_EXPORTED)
    }

    /**
     * Clears the highlight on both mode icons; callers then mark exactly one as selected.
     */
    fun resetViewSelection() {
        closeIcon?.apply {
            setBackgroundResource(BatteryDrawables.item_unselected_background)
            isSelected = false
        }
        fixIcon?.apply {
            setBackgroundResource(BatteryDrawables.item_unselected_background)
            isSelected = false
        }
    }

    /**
     * Sends the mode as a "key;command;value" string through AudioManager.setParameters; nothing
     * is sent without an audio manager.
     */
    private fun setHeadTrackingMode(mode: Int) {
        Logger2.infoTagged(TAG, "setDesiredHeadTrackingMode: $mode")
        audioManager?.setParameters("OPLUS_AUDIO_SET_SPATIALIZER_AUDIO;setDesiredHeadTrackingMode;$mode")
    }

    /**
     * The address is masked only in the log; the parameter string carries it in full.
     */
    private fun setHeadTrackerEnabledFor(enabled: Boolean, address: String?) {
        Logger2.infoTagged(
            TAG,
            "setHeadTrackerEnabled: $enabled , ${address?.let { AddressMasker.mask(it) }}"
        )
        audioManager?.setParameters("OPLUS_AUDIO_SET_SPATIALIZER_AUDIO;setHeadTrackerEnabled;$enabled;${address}")
    }

    /**
     * Off mode: spatializer disabled, then head tracking disabled for the target device.
     */
    private fun disableSpatialAudio() {
        setSpatializerEnabled(false)
        setHeadTrackerEnabledFor(false, macAddress)
    }

    private fun setSpatializerEnabled(enabled: Boolean) {
        Logger2.infoTagged(TAG, "setSpatializerEnable: $enabled")
        audioManager?.setParameters("OPLUS_AUDIO_SET_SPATIALIZER_AUDIO;setEnabled;$enabled")
    }

    /**
     * Fixed mode: spatializer enabled while head tracking stays off for the device, then the
     * desired tracking mode is set to -1, in that order.
     */
    private fun enableFixedSpatialAudio() {
        setSpatializerEnabled(true)
        setHeadTrackerEnabledFor(false, macAddress)
        setHeadTrackingMode(-1)
    }

    /**
     * Shows the playing state, restarts the animation and plays the clip for audioType; any value
     * other than AUDIO_TYPE_FIX plays the closed clip.
     */
    private fun startAudition() {
        if (!auditioning) {
            Logger2.debugTagged(TAG, "need press audition button  $auditioning")
            return
        }
        auditionLayout.isSelected = true
        statusText.setText(StringIds.audition_playing)
        statusText.setTextColor(
            ColorUtils.getColor(
                this,
                ColorIds.audition_playing_color,
            )
        )

        resetAnimation()

        if (audioType == AUDIO_TYPE_FIX) {
            startPreviewAudio(VOICE_FIX)
        } else {
            startPreviewAudio(VOICE_CLOSE)
        }
    }

    /**
     * Reverses the playing UI, stops the player and releases focus, but does not clear
     * auditioning.
     */
    fun stopAudition() {
        auditionLayout.isSelected = false
        statusText.setText(StringIds.audition_idle)
        resetPreviewIcon()
        statusText.setTextColor(
            ColorUtils.getColor(
                this,
                ColorIds.audition_idle_color,
            )
        )
        stopPreviewPlayback()
    }

    /**
     * Removes the static preview icon set by resetPreviewIcon before loading and starting the
     * playing animation.
     */
    fun resetAnimation() {
        animationView.setImageDrawable(null)
        animationView.setAnimation(AnimationRes.audition_playing_animation)
        animationView.playAnimation()
    }

    fun resetPreviewIcon() {
        animationView.cancelAnimation()
        animationView.setImageDrawable(DrawableLoader.getDrawable(this, DrawableIds.audition_preview_icon))
    }

    /**
     * A stop error is only logged, and focus is abandoned either way.
     */
    fun stopPreviewPlayback() {
        try {
            Logger2.debugTagged(TAG, "updatePreviewView, MediaPlayer stop, playState = ${PreviewMediaPlayer.getInstance().getPlayState()}")
            PreviewMediaPlayer.getInstance().stop()
        } catch (e: Exception) {
            Logger2.errorTagged(TAG, "updatePreviewView, stop MediaPlayer, error: ", e)
        }
        AudioFocusHelper.getInstance().abandonFocus(focusChangeListener, TAG)
    }

    /**
     * SCO on disables the controls and stops audition; SCO off enables them and resumes audition
     * if it is toggled on. With no audio manager nothing changes.
     */
    fun checkScoState() {
        audioManager?.let {
            if (it.isBluetoothScoOn) {
                Logger2.infoTagged(TAG, "sco on")
                onScoDisconnected()
            } else {
                Logger2.infoTagged(TAG, "sco off")
                onScoConnected()
            }
        }
    }


    /**
     * Resumes the video and unlocks the mode buttons; startAudition plays only if audition is
     * toggled on.
     */
    fun onScoConnected() {
        controlLayout.isEnabled = true
        alphaMovieView.start()
        setControlsEnabled(true)
        startAudition()
    }

    /**
     * Pauses the video and locks the mode buttons; auditioning stays set, so the next connect
     * restarts playback.
     */
    fun onScoDisconnected() {
        controlLayout.isEnabled = false
        alphaMovieView.pause()
        setControlsEnabled(false)
        stopAudition()
    }

    /**
     * Alpha 0.6 greys icons and labels, e.g. both icons drop from 1.0 to 0.6 on disconnect;
     * clickable and enabled are both cleared so taps are ignored.
     */
    fun setControlsEnabled(enabled: Boolean) {
        val iconAlpha = if (enabled) 1.0f else 0.6f
        fixIcon.alpha = iconAlpha
        closeIcon.alpha = iconAlpha
        fixLabel.alpha = iconAlpha
        closeLabel.alpha = iconAlpha

        closeLayout.apply {
            isClickable = enabled
            isEnabled = enabled
        }

        fixLayout.apply {
            isClickable = enabled
            isEnabled = enabled
        }
    }

    /**
     * A null name returns before focus is requested. Focus is taken on the calling thread, then
     * the asset is opened and played on the serial executor, so successive clips are handled in
     * submission order off the main thread; errors there are only logged.
     */
    fun startPreviewAudio(name: String?) {
        name ?: return
        AudioFocusHelper.getInstance().requestFocus(focusChangeListener, this.TAG)
        MelodyExecutors.serialExecutor().execute(Runnable {
            try {
                val afd = assets.openFd(name)
                Logger2.debugTagged(TAG, "playPreviewAudio, MediaPlayer start, playState = ${PreviewMediaPlayer.getInstance().getPlayState()}")
                PreviewMediaPlayer.getInstance().play(afd, true)
            } catch (e: Exception) {
                Logger2.errorTagged(TAG, "playPreviewAudio, error: ", e)
            }
        })
    }

}
