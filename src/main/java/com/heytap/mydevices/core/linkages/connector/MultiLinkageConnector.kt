/*
 * Coordinates which Bluetooth headset is active on this device when a peer device shares the same
 * headsets, reacting to linkage callbacks that arrive as Bundles carrying JSON device, peer-device
 * and capsule data. Each callback decodes its Bundle with Gson and looks the headset up in the
 * device registry. It then either acts at once or launches a coroutine on the injected dispatcher
 * that sets the headset active or inactive through the profile manager and reports the change to
 * the capsule action. The latest state reported for each peer is kept per headset MAC and drives
 * the choice of headset to switch to. Jobs for peer changes, remote releases, phone focus requests
 * and headset take-off are held in fields, so a newer event cancels an older pending one.
 * attachListeners must run before disconnects, playback changes and the settings key can reach
 * this class.
 */
package com.heytap.mydevices.core.linkages.connector

import android.bluetooth.BluetoothProfile
import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Bundle
import android.provider.Settings
import app.core.ActiveSwitchPolicy
import app.core.AudioManagerWrapper
import app.core.AudioMonitor
import app.core.AutoConnectLimit
import app.core.BtProfileManager
import app.core.CallStateUtils
import app.core.CapsuleAction
import app.core.Device
import app.core.DeviceListConverter
import app.core.DeviceRegistry
import app.core.LinkageDispatcher
import app.core.Logger2
import app.core.PlaybackListener
import kotlinx.coroutines.CompletableDeferred
import app.core.ResultFactory
import app.core.TimeUtils
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.heytap.mydevices.common.utils.DevicePropUtils
import com.heytap.mydevices.common.utils.OplusSystemApiUtils
import com.heytap.mydevices.statistics.case_.AudioLinkageStatisticsEvent
import com.oplus.mydevices.domain.entities.compat.DeviceModel
import com.oplus.mydevices.domain.entities.compat.UseState
import com.oplus.mydevices.domain.entities.linkage.CapsuleInfo
import com.oplus.mydevices.domain.entities.linkage.CapsuleType
import com.oplus.mydevices.domain.entities.linkage.PeerDevice
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Public callbacks never throw for an unknown device; they return a numeric result code, as a
 * ResultFactory Bundle or a plain Int. Job fields and timestamps are plain vars shared between
 * caller threads and coroutines on defaultDispatcher. Only the two maps are concurrent and only
 * pendingBroadcast and callState are volatile.
 */
class MultiLinkageConnector(
    private val context: Context,
    internal val btProfileManager: BtProfileManager,
    internal val devicesManagerUsecase: DeviceRegistry,
    internal val capsuleAction: CapsuleAction,
    internal val autoConnectLimiter: AutoConnectLimit,
    private val autoActiveLimiter: ActiveSwitchPolicy,
    private val linkageDispatcher: LinkageDispatcher,
    private val audioPlaybackMonitor: AudioMonitor,
    private val defaultDispatcher: CoroutineDispatcher
) {

    /**
     * Latest PeerDevice decoded in onPeerDeviceChanged, keyed by the local headset's MAC. Entries
     * are replaced but never removed here. A missing entry means no peer report has been seen for
     * that headset, which findSwitchDevice and onMultiScreenStop treat as a case of its own.
     */
    private val peerDevices = ConcurrentHashMap<String, PeerDevice>()
    /**
     * Wall-clock time of the last connect attempt per headset MAC, used by connectPeerDevice to
     * drop attempts within one second of the previous one.
     */
    private val connectTimestamps = ConcurrentHashMap<String, Long>()

    /**
     * Coroutine launched by onPeerDeviceChanged and cancelled at the start of the next call, so
     * only the newest peer report can go on to switch the headset.
     */
    private var peerDeviceJob: Job? = null
    /**
     * Release coroutine from onRemoteReleaseFocus; cancelled whenever another path wants the
     * headset active, so a delayed inactive switch cannot follow an activation.
     */
    private var remoteReleaseJob: Job? = null
    /**
     * Take-off check from onHeadsetTakeOff, cancelled by take-off, take-on and requestFocus alike.
     */
    private var headsetTakeOffJob: Job? = null
    /**
     * Time of the last accepted remote release, 0 until one happens. handleAvailableDeviceDiscover
     * activates only within 60 s of it, and requestFocus hands it to the switch policy. While it
     * is 0 the elapsed time is huge, so every discovery broadcast gets parked.
     */
    private var remoteReleaseTime = 0L

    /**
     * A discovery Bundle parked with its arrival time when it came more than 60 s after the last
     * remote release; replayed at most once, when music starts.
     */
    @Volatile
    internal var pendingBroadcast: Pair<Bundle, Long>? = null

    /**
     * Three-valued. It becomes true on a 1→2 call-focus change when hasVirtualCommCapability
     * holds, false on 0→2, and null on any peer call-focus change and at start. Only true enables
     * the immediate preempt in onPeerDeviceChanged and the release in handleCallFocusRelease.
     */
    @Volatile
    private var callState: Boolean? = null

    /**
     * Global settings key watched by callShareObserver; any change to its value runs
     * handleCallFocusRelease.
     */
    private val shareAudioFocusKey = "VCOMM_SHARE_AUDIO_FOCUS"
    /**
     * Job from requestFocus running handlePhoneRequestFocus. Cancelling it through
     * cancelPhoneRequestJob also unmutes music if it is muted.
     */
    private var phoneRequestJob: Job? = null
    /**
     * Completed with false by btProfileListener when any profile connection drops; completing an
     * already completed deferred has no further effect.
     */
    internal var audioController: CompletableDeferred<Boolean>? = null

    /**
     * Task id passed to muteMusic by the playback listener and by handlePhoneRequestFocus. Nothing
     * in this class assigns it, so it holds 0 unless another caller sets it.
     */
    internal var focusTaskId = 0L
    /**
     * Fresh id for each requestFocus launch; cancelPhoneRequestJob unmutes with it, pairing the
     * unmute with that request.
     */
    internal var phoneRequestTaskId = 0L

    /**
     * Playback listener registered in attachListeners. Music start replays a parked discovery
     * broadcast. A playback config change re-mutes music while callShareEnabled is set.
     */
    private val capsuleListener = object : PlaybackListener {
        override fun onMusicStart() {
            sendPendingBroadcast()
        }

        override fun onPlaybackConfigChanged() {
            // Mutes only when music is both active and not yet muted, so a config change while
            // music is silent or already muted makes no call.
            if (callShareEnabled.get() && AudioManagerWrapper.isMusicActive && !AudioManagerWrapper.isMusicMuted) {
                AudioManagerWrapper.muteMusic(focusTaskId)
            }
        }

    }

    /**
     * Any disconnect, for any address, completes audioController with false; connects are ignored.
     */
    private val btProfileListener = object : BtProfileManager.ConnectionStateListener {
        override fun onConnectionStateChanged(address: String?, connected: Boolean) {
            if (!connected) {
                audioController?.complete(false)
            }
        }
    }

    /**
     * Clears the field before checking age, so each parked Bundle is tried once even when stale.
     * Example: parked at t, music starts at t+3 s, so it is replayed; at t+6 s it is dropped. The
     * replay runs the same 60 s release check again, so with no release since, it is parked anew
     * with a fresh time.
     */
    private fun sendPendingBroadcast() {
        val pending = pendingBroadcast ?: return
        val bundle = pending.first
        val timestamp = pending.second
        pendingBroadcast = null
        if (TimeUtils.isWithinMillis(timestamp, 5000)) {
            Logger2.forest.infoWithTag(TAG, "Simulate to send broadcast")
            onAvailableDeviceDiscover(bundle)
        }
    }

    /**
     * Read only by the playback listener in this class; while false, playback config changes never
     * mute music.
     */
    internal val callShareEnabled = AtomicBoolean(false)

    /**
     * Built with no Handler, so onChange is delivered on a binder thread. It ignores what changed
     * and just reruns handleCallFocusRelease.
     */
    private var callShareObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            handleCallFocusRelease()
        }
    }

    /**
     * Registration failures are logged and swallowed, leaving the observer unregistered.
     * notifyForDescendants is false, so only the exact key URI triggers it.
     */
    private fun registerCallShareObserver() {
        Logger2.forest.debugWithTag(TAG, "registerCallSharedObserver")
        try {
            context.contentResolver.registerContentObserver(
                Settings.Global.getUriFor(shareAudioFocusKey),
                false, callShareObserver
            )
        } catch (se: SecurityException) {
            Logger2.forest.errorWithTag(TAG, "registerCallSharedObserver security error: ${se.message}")
        } catch (iae: IllegalArgumentException) {
            Logger2.forest.errorWithTag(TAG, "registerCallSharedObserver illegal argument: ${iae.message}")
        }
    }

    /**
     * Picks the headset to make active from registry devices that canSetActive, trying tiers in
     * order. First come auto-switch headsets whose peer reported disconnected, then those whose
     * peer is idle, then those whose peer plays music with no call and its own autoSwitch on. Next
     * are auto-switch headsets with no peer report, and last non-auto-switch headsets whose peer
     * is idle with autoSwitch on. Within a tier the first in registry order wins. Example: A
     * (auto, peer idle) and B (auto, no peer) gives A, since tier two precedes tier four.
     */
    internal fun findSwitchDevice(): Device? {
        Logger2.forest.infoWithTag(TAG, "findSwitchDevice = ${devicesManagerUsecase.devices}")
        val deviceList = devicesManagerUsecase.devices.filter { DeviceListConverter.canSetActive(it) }
        val enableAutoSwitchDevices = deviceList.filter { it.getAutoSwitch() }
        val disableAutoSwitchDeices = deviceList.filter { !it.getAutoSwitch() }
        Logger2.forest.infoWithTag(TAG, "findSwitchDevice deviceList = $deviceList")
        Logger2.forest.infoWithTag(TAG, "findSwitchDevice enableAutoSwitchDevices = $enableAutoSwitchDevices")
        Logger2.forest.infoWithTag(TAG, "findSwitchDevice disableAutoSwitchDeices = $disableAutoSwitchDeices")
        // 自动切换打开且peerDevice不为空，　peerDevice断开不能为null
        var device = enableAutoSwitchDevices.find {
            var peerDevice = peerDevices[it.macAddress]
            Logger2.forest.infoWithTag(TAG, "Find device that peerDevice is disconnected = ${peerDevices[it.macAddress]}")
            peerDevice != null && !peerDevice.isConnected
        }

        Logger2.forest.infoWithTag(TAG, "Find device that peerDevice is disconnected  device =  $device")
        if (device != null) {
            Logger2.forest.infoWithTag(TAG, "peerDevice is disconnected")
            return device
        }

        // 自动切换打开且peerDevice空闲
        device = enableAutoSwitchDevices.find {
            var peerDevice = peerDevices[it.macAddress]
            Logger2.forest.infoWithTag(TAG, "Find device that peerDevice is idle ${peerDevices[it.macAddress]?.isIdle()}")
            peerDevice != null && peerDevice.isIdle()
        }

        Logger2.forest.infoWithTag(TAG, "Find device that peerDevice is idle device = $device")
        if (device != null) {
            Logger2.forest.infoWithTag(TAG, "peerDevice is idle")
            return device
        }

        // Third tier: the peer plays music, is not in a call and allows auto switching itself.
        device = enableAutoSwitchDevices.find {
            var peerDevice = peerDevices[it.macAddress]
            Logger2.forest.infoWithTag(
                TAG,
                "Find device that peerDevice plays music and enable autoSwitch ${peerDevice?.isCallActive} = ${peerDevice?.isMusicActive}= ${peerDevice?.autoSwitch}"
            )
            peerDevice != null && !peerDevice.isCallActive && peerDevice.isMusicActive && peerDevice.autoSwitch
        }

        Logger2.forest.infoWithTag(TAG, "findSwitchDevice 3 $device")
        if (device != null) {
            Logger2.forest.infoWithTag(TAG, "peerDevice enable autoSwitch and plays music")
            return device
        }

        // 自动切换打开且peerDevice不存在,此时直接切换
        device = enableAutoSwitchDevices.find {
            Logger2.forest.infoWithTag(TAG, "Find device that doesn't have peerDevice  ${peerDevices[it.macAddress]}")
            peerDevices[it.macAddress] == null
        }

        Logger2.forest.infoWithTag(TAG, "Find device that doesn't have peerDevice device =  $device")
        if (device != null) {
            Logger2.forest.infoWithTag(TAG, "find device that doesn't have peerDevice")
            return device
        }

        // 自动切换关闭且peerDevice存在且空闲，此时直接切换
        device = disableAutoSwitchDeices.find {
            val peerDevice = peerDevices[it.macAddress]
            peerDevice != null && peerDevice.isIdle() && peerDevice.autoSwitch
        }
        Logger2.forest.infoWithTag(TAG, "disableAutoSwitchDeices device =   $device")
        if (device != null) {
            Logger2.forest.infoWithTag(TAG, "current device disable autoSwitch, peerDevice enable autoSwitch and is idle")
        }
        // Null only when every tier, this last one included, found nothing.
        return device
    }

    /**
     * Polls twice, 800 ms apart, and returns false at the first poll with no media playback. True
     * means playback was seen at about 0.8 s and again at 1.6 s. delay is cancellable, so
     * cancelling the take-off job stops it between polls.
     */
    internal suspend fun isMusicActiveAfterTakeOff(): Boolean {
        repeat(2) { index ->
            Logger2.forest.debugWithTag(TAG, "check music status $index times")
            kotlinx.coroutines.delay(800)
            if (!AudioManagerWrapper.isMediaPlaybackActive()) {
                return false
            }
        }

        return true
    }

    /**
     * The field is cleared on every path; only a job still running is cancelled.
     */
    private fun cancelRemoteReleaseJob() {
        if (this.remoteReleaseJob == null) {
            return
        }
        if (this.remoteReleaseJob?.isCompleted == true) {
            this.remoteReleaseJob = null
            return
        }

        Logger2.forest.debugWithTag(TAG, "cancel remote release job")
        this.remoteReleaseJob?.cancel()
        this.remoteReleaseJob = null
    }

    /**
     * Unconditional, since cancelling a finished job is a no-op.
     */
    private fun cancelHeadsetTakeOffJob() {
        this.headsetTakeOffJob?.cancel()
        this.headsetTakeOffJob = null
    }

    /**
     * A null or finished job is just dropped; a running one is cancelled first.
     */
    private fun cancelPeerDeviceChangedJob() {
        if (this.peerDeviceJob == null || this.peerDeviceJob?.isCompleted == true) {
            this.peerDeviceJob = null
            return
        }
        Logger2.forest.debugWithTag(TAG, "cancel peer device changed job")
        this.peerDeviceJob?.cancel()
        this.peerDeviceJob = null
    }

    /**
     * Unlike the other cancel helpers, a live phone-request job also has music unmuted with
     * phoneRequestTaskId before it is cancelled. A finished job is dropped without unmuting.
     */
    private fun cancelPhoneRequestJob() {
        if (this.phoneRequestJob == null) {
            return
        }
        if (this.phoneRequestJob?.isCompleted == true) {
            this.phoneRequestJob = null
            return
        }
        Logger2.forest.debugWithTag(TAG, "cancel phone request job")
        this.phoneRequestJob?.let {
            if (AudioManagerWrapper.isMusicMuted) {
                AudioManagerWrapper.unmuteMusic(this.phoneRequestTaskId)
            }
            it.cancel()
        }
        this.phoneRequestJob = null
    }

    /**
     * Decodes the "devices" JSON into a DeviceModel and returns the registry device with that MAC.
     * Null for a missing or blank string, a Gson error (logged), a JSON null literal, or a MAC the
     * registry does not know. LONG_OR_DOUBLE makes untyped numbers decode as Long when integral
     * instead of Double.
     */
    private fun getDeviceFromBundle(data: Bundle): Device? {
        val deviceStr = data.getString("devices", null)
        val deviceModel = if (deviceStr.isNullOrBlank()) {
            null
        } else {
            try {
                val gson = GsonBuilder()
                    .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                    .create()
                gson.fromJson<DeviceModel>(deviceStr, object : TypeToken<DeviceModel>() {}.type)
            } catch (e: Exception) {
                Logger2.forest.errorThrowable(e)
                null
            }
        }

        if (deviceModel == null) {
            Logger2.forest.infoWithTag(TAG, "Covert device model failed")
            return null
        }
        val device = devicesManagerUsecase.findByAddress(deviceModel.macAddress)
        return device
    }

    /**
     * Throttles per headset: a second call within 1000 ms of the last attempt returns true without
     * connecting, so callers see the throttle as success. Otherwise it notifies the linkage event,
     * connects and uploads the outcome. The time is recorded even when the connect failed. A
     * headset never tried has timestamp 0, outside the window.
     */
    internal fun connectPeerDevice(device: Device, peerDevice: PeerDevice): Boolean {
        val lastConnectTimeStamp = connectTimestamps[device.macAddress] ?: 0L
        if (TimeUtils.isWithinMillis(lastConnectTimeStamp, 1000)) {
            Logger2.forest.debugWithTag(TAG, "Limit frequently connected device")
            return true
        }

        linkageDispatcher.notifyLinkageEvent(256, device)
        val connectResult = btProfileManager.connect(device.macAddress)
        AudioLinkageStatisticsEvent.uploadAutoConnectEvent(peerDevice, connectResult)
        connectTimestamps[device.macAddress] = System.currentTimeMillis()
        return connectResult
    }

    /**
     * A2DP activity is captured synchronously, before the job starts, and any earlier take-off job
     * is replaced. The result Bundle returns before the check runs.
     */
    private fun onHeadsetTakeOff(address: String): Bundle {
        val taskId = TimeUtils.generateTaskId()
        Logger2.forest.infoWithTag(TAG, "headset take off, taskId:$taskId")
        this.cancelHeadsetTakeOffJob()
        val isA2dpActive = btProfileManager.isProfileActive(BluetoothProfile.A2DP)
        Logger2.forest.infoWithTag(TAG, "isA2dpActive:$isA2dpActive")
        this.headsetTakeOffJob = CoroutineScope(defaultDispatcher).launch {
            handleHeadsetTakeOff(isA2dpActive, taskId)
        }
        return ResultFactory.create(0)
    }

    /**
     * Mutes music only when nothing owns audio yet: if A2DP was active, media plays now or audio
     * is busy, it returns. In a call, or when call state is unsupported, it mutes at once.
     * Otherwise it mutes only if playback then appears and persists through both polls. Example:
     * idle, no call, and playback starts within 0.8 s and lasts past 1.6 s, so music is muted with
     * taskId.
     */
    private suspend fun handleHeadsetTakeOff(
        isA2dpActive: Boolean,
        taskId: Long
    ) {
        var musicStatusActive = false
        val mediaActive = AudioManagerWrapper.isMediaPlaybackActive()
        val isAudioBusy = AudioManagerWrapper.isAudioBusy()
        Logger2.forest.infoWithTag(TAG, "isA2dpActive：$isA2dpActive,mediaActive:$mediaActive,isAudioBusy:$isAudioBusy")
        if (isA2dpActive || mediaActive || isAudioBusy) {
            return
        }

        if (CallStateUtils.isInCallOrUnsupported()) {
            Logger2.forest.debugWithTag(TAG, "in call currently, muted music stream")
            AudioManagerWrapper.muteMusic(taskId)
            return
        }

        musicStatusActive = isMusicActiveAfterTakeOff()
        Logger2.forest.infoWithTag(TAG, "isMusicActiveAfterTakeOff:$musicStatusActive")
        if (musicStatusActive) {
            AudioManagerWrapper.muteMusic(taskId)
        }
    }

    /**
     * Cancels a pending take-off check first, so a quick off-on pair never mutes. It then unmutes
     * only when this address is the active A2DP device and music is muted. Every path returns the
     * same code.
     */
    private fun onHeadsetTakeOn(address: String): Bundle {
        val taskId = TimeUtils.generateTaskId()
        Logger2.forest.infoWithTag(TAG, "headset take on, taskId:$taskId")
        this.cancelHeadsetTakeOffJob()
        val isA2DP = btProfileManager.isActiveA2dpDevice(address)
        if (!isA2DP) {
            return ResultFactory.create(0)
        }

        if (AudioManagerWrapper.isMusicMuted) {
            AudioManagerWrapper.unmuteMusic(taskId)
        }
        return ResultFactory.create(0)
    }

    /**
     * Drops pending remote-release and phone-request work first so they cannot set the headset
     * inactive after this activation. The capsule is told only when activation succeeded and
     * isInCallOrUnsupported is false.
     */
    private suspend fun handlePeerDeviceChanged(device: Device) {
        Logger2.forest.debugWithTag(TAG, "handlePeerDeviceChanged()")
        this.cancelRemoteReleaseJob()
        this.cancelPhoneRequestJob()
        val deviceAddress = device.macAddress
        val result = btProfileManager.setDeviceActiveState(deviceAddress, true)
        if (result && !CallStateUtils.isInCallOrUnsupported()) {
            capsuleAction.onDeviceActive(device)
        }
    }

    /**
     * While casting or a display is connected, returns 4 without touching the headset; otherwise
     * returns requestFocus's code for type 3.
     */
    fun onMusicFocusRequest(): Int {
        if (OplusSystemApiUtils.isCastingOrDisplayConnected()) {
            Logger2.forest.infoWithTag(TAG, "phone cast screen, don't need to request focus for music")
            return 4
        }
        return requestFocus(3)
    }


    /**
     * Returns at once; the work runs in a coroutine that no field keeps, so later events cannot
     * cancel it.
     */
    fun onAvailableDeviceDiscover(params: Bundle): Bundle {
        CoroutineScope(defaultDispatcher).launch {
            handleAvailableDeviceDiscover(params)
        }
        return ResultFactory.create(0)
    }

    /**
     * An unknown device gives 2 and equal previous and current states give 4. A change into UNUSED
     * is handled as take-off; every other change, including one out of UNUSED, is handled as
     * take-on.
     */
    fun onUseStateChanged(params: Bundle): Bundle {
        val device = getDeviceFromBundle(params) ?: return ResultFactory.create(2)
        val prevStateStr = params.getString("prev_state", null)
        val prevState = UseState.getUseStateByName(prevStateStr)

        val currentStateStr = params.getString("state", null)
        val currentState = UseState.getUseStateByName(currentStateStr)

        if (prevState == currentState) {
            Logger2.forest.debugWithTag(TAG, "Use state not changed $prevStateStr, $currentStateStr")
            return ResultFactory.create(4)
        }

        Logger2.forest.debugWithTag(TAG, "State changed, new state is $currentState")
        if (currentState == UseState.UNUSED) {
            return this.onHeadsetTakeOff(device.macAddress)
        }
        return this.onHeadsetTakeOn(device.macAddress)
    }

    /**
     * Ignores its arguments and always returns code 5.
     */
    fun onUnsupportedRequest(type: Int, reason: Int, params: Bundle): Bundle {
        return ResultFactory.create(5)
    }

    /**
     * A non-blank deviceId wins; the device JSON is read only as a fallback, and nothing happens
     * when neither resolves.
     */
    fun onDeviceIdRemoved(params: Bundle) {
        val deviceId = params.getString("deviceId")
        if (!deviceId.isNullOrBlank()) {
            autoConnectLimiter.addToBlackList(deviceId)
            return
        }

        val device = getDeviceFromBundle(params) ?: return
        autoConnectLimiter.addToBlackList(device.myDeviceId)
    }

    fun onMultiScreenStart() {
        Logger2.forest.debugWithTag(TAG, "onMultiScreenStart")
    }

    /**
     * In a coroutine, activates a headset when the playback monitor's music cache flag is set, no
     * call is active, and no registered headset is the active A2DP device. Candidates must
     * canSetActive. An auto-switch headset qualifies unless its peer is in a call, so no peer
     * report also qualifies. A non-auto-switch one qualifies only when its peer is idle. The first
     * candidate is used.
     */
    fun onMultiScreenStop() {
        Logger2.forest.debugWithTag(TAG, "onMultiScreenStop")
        CoroutineScope(defaultDispatcher).launch {
            // Both values are lazy so the && chain skips the profile and registry lookups once an
            // earlier test fails; the else-branch log then forces hasActiveA2dp.
            val hasActiveA2dp = lazy {
                val activeHeadset = btProfileManager.getActiveDevice(BluetoothProfile.A2DP)
                val mac = activeHeadset?.mac
                mac != null && devicesManagerUsecase.findByAddress(mac) != null
            }
            val deviceForStop = lazy {
                devicesManagerUsecase.devices
                    .filter { DeviceListConverter.canSetActive(it) }
                    .filter { device ->
                        if (device.getAutoSwitch()) {
                            peerDevices[device.macAddress]?.isCallActive != true
                        } else {
                            peerDevices[device.macAddress]?.isIdle() ?: false
                        }
                    }
                    .firstOrNull()
            }
            if (audioPlaybackMonitor.getMusicCacheStatus() && !CallStateUtils.isInCall() && !hasActiveA2dp.value && deviceForStop.value != null) {
                Logger2.forest.infoWithTag(TAG, "set device active when multi screen stop")
                deviceForStop.value?.let {
                    val result = btProfileManager.setDeviceActiveState(it.macAddress, true)
                    if (result) {
                        capsuleAction.onDeviceActive(it)
                    }
                }
            } else {
                Logger2.forest.debugWithTag(
                    TAG,
                    "MusicCacheStatus: ${audioPlaybackMonitor.getMusicCacheStatus()}; hasActiveA2dp:${hasActiveA2dp.value}"
                )
            }
        }
    }

    /**
     * Takes over a headset another device released, only for auto-switch headsets that
     * canSetActive. Returns 0 without action when it is already active on A2DP or HEADSET. Pending
     * release and phone-request work is cancelled synchronously before the activation coroutine is
     * launched.
     */
    fun onOtherDeviceDisconnected(type: Int, reason: Int, params: Bundle): Bundle {
        val taskId = TimeUtils.generateTaskId()
        val device = getDeviceFromBundle(params)
        Logger2.forest.infoWithTag(TAG, "onOtherDeviceDisconnected, taskId:$taskId, device:$device")
        if (device == null) {
            Logger2.forest.errorWithTag(TAG, "Can't find the device instance when other device disconnected.")
            return ResultFactory.create(2)
        }

        if (!device.getAutoSwitch() || !DeviceListConverter.canSetActive(device)) {
            Logger2.forest.infoWithTag(TAG, "headset cannot be set to active")
            return ResultFactory.create(4)
        }

        val isCurrentHeadsetActive = btProfileManager.isDeviceActive(device.macAddress, BluetoothProfile.A2DP) ||
            btProfileManager.isDeviceActive(device.macAddress, BluetoothProfile.HEADSET)
        if (isCurrentHeadsetActive) {
            Logger2.forest.infoWithTag(TAG, "Current headset is already active")
            return ResultFactory.create(0)
        }

        this.cancelRemoteReleaseJob()
        this.cancelPhoneRequestJob()
        CoroutineScope(defaultDispatcher).launch {
            val result = btProfileManager.setDeviceActiveState(device.macAddress, true)
            Logger2.forest.infoWithTag(TAG, "onOtherDeviceDisconnected setDeviceActiveState result:$result")
            if (result && !CallStateUtils.isInCallOrUnsupported()) {
                capsuleAction.onDeviceActive(device)
            }
        }
        return ResultFactory.create(0)
    }


    /**
     * Records a peer's new state and may switch the headset. The order is: cancel the previous
     * peer job, decode, stamp, store, maybe connect headset audio on a tablet, release call focus
     * if the peer is in a call, and consult the switch policy. Only then is a job launched that
     * activates at once for a shared incoming call, or else after 1.5 s if audio here is still
     * busy.
     */
    fun onPeerDeviceChanged(params: Bundle): Bundle {
        Logger2.forest.infoWithTag(TAG, "onPeerDeviceChanged")
        this.cancelPeerDeviceChangedJob()

        val device = getDeviceFromBundle(params)
        val peerDeviceStr = params.getString("peer_device", null)
        val peerDevice = if (peerDeviceStr.isNullOrBlank()) {
            null
        } else {
            try {
                val gson = GsonBuilder()
                    .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                    .create()
                gson.fromJson<PeerDevice>(peerDeviceStr, object : TypeToken<PeerDevice?>() {}.type)
            } catch (e: Exception) {
                Logger2.forest.errorThrowable(e)
                null
            }
        }

        // Stamped before the null check, so the stamp is the local receive time.
        peerDevice?.timeStamp = System.currentTimeMillis()

        if (device == null || peerDevice == null) {
            Logger2.forest.errorWithTag(TAG, "device or peer device is null")
            return ResultFactory.create(2)
        }

        Logger2.forest.infoWithTag(TAG, "peerDevice:$peerDevice")
        // Read before the overwrite below; canSwitchPeer compares old and new, and history is null
        // on a headset's first report.
        val history = peerDevices[device.macAddress]

        peerDevices[device.macAddress] = peerDevice

        val deviceAddress = device.macAddress
        // Becomes true only when the peer is not in a call but this device is,
        // hasVirtualCommCapability is false, and the headset's audio state is disconnected.
        var shouldConnectHeadset = false
        if (!peerDevice.isCallActive && CallStateUtils.isInCall() && !OplusSystemApiUtils.hasVirtualCommCapability(
                context
            )
        ) {
            val connectStatus = btProfileManager.getAudioState(deviceAddress)
            shouldConnectHeadset = connectStatus == btProfileManager.getAudioDisconnectedState()
        }

        if (DevicePropUtils.isTabletDevice() && shouldConnectHeadset) {
            Logger2.forest.infoWithTag(
                TAG,
                "peer device not in call, but tablet is in call and audio not connected, try to connect audio"
            )
            val taskId = TimeUtils.generateTaskId()
            // The voice call stays muted while SCO audio connects; the unmute follows once the
            // connect attempt returns, whether or not it succeeded.
            AudioManagerWrapper.muteVoiceCall(taskId)
            val connectStatus = btProfileManager.connectAudio(deviceAddress)
            if (connectStatus != btProfileManager.getConnectAudioSuccess()) {
                Logger2.forest.infoWithTag(TAG, "connect audio failed, status:$connectStatus")
            }
            AudioManagerWrapper.unmuteVoiceCall(taskId)
        }
        // handleCallFocusRelease does nothing unless callState is true, so this only acts after a
        // 1→2 call-focus change.
        if (peerDevice.isCallActive) {
            handleCallFocusRelease()
        }

        // The peer is already stored, so even when the policy refuses, later findSwitchDevice
        // calls see the new state.
        if (!autoActiveLimiter.canSwitchPeer(history, peerDevice)) {
            return ResultFactory.create(4)
        }

        if (!DeviceListConverter.canSetActive(device)) {
            Logger2.forest.infoWithTag(TAG, "headset cannot be set to active")
            return ResultFactory.create(4)
        }

        // Kept in peerDeviceJob so a newer peer report cancels this one, including during its 1.5
        // s delay.
        this.peerDeviceJob = CoroutineScope(defaultDispatcher).launch {
            val isInCall = CallStateUtils.isInCall()
            val isIncomingCall = callState == true
            val isHandleIncomingCall = OplusSystemApiUtils.hasVirtualCommCapability(context)
            // Tablet with isFocusAudioTypeFive, or phone without it: the mirror of the test in
            // onPeerFocusChanged, onCallStateChanged and handleCallFocusRelease.
            val isCodecSwitch =
                ((DevicePropUtils.isTabletDevice() && OplusSystemApiUtils.isFocusAudioTypeFive()) || (DevicePropUtils.isPhoneDevice() && !OplusSystemApiUtils.isFocusAudioTypeFive()))
            if (isInCall && isIncomingCall && isHandleIncomingCall && isCodecSwitch) {
                //handle incoming chat call
                Logger2.forest.debugWithTag(TAG, "incoming call, preempt bt headset immediately.")
                handlePeerDeviceChanged(device)
                return@launch
            }

            // If this device's audio is not busy after 1.5 s, there is nothing to take the headset
            // for and the job ends.
            kotlinx.coroutines.delay(1500)
            if (!AudioManagerWrapper.isAudioBusy()) {
                Logger2.forest.infoWithTag(TAG, "current device is idle, just return")
                return@launch
            }

            if (!CallStateUtils.isInCall() && OplusSystemApiUtils.isCastingOrDisplayConnected()) {
                Logger2.forest.debugWithTag(TAG, "cast screen and call is not active, don't need to handle peer device changed event")
                return@launch
            }

            // Re-read from the registry after the delay, so a headset removed or changed in the
            // meantime is checked afresh.
            val currentDevice = devicesManagerUsecase.findByAddress(device.macAddress) ?: return@launch
            if (!DeviceListConverter.canSetActive(currentDevice)) {
                Logger2.forest.infoWithTag(TAG, "headset cannot be set to active")
                return@launch
            }
            handlePeerDeviceChanged(currentDevice)
        }

        return ResultFactory.create(0)
    }

    /**
     * Returns 0 when the policy blocks auto activation for this type and remoteReleaseTime, and
     * also once a job is launched; it returns 4 when no headset can be chosen. The retry path
     * mutes music and blocks the calling thread 600 ms, so the map can take newer peer reports,
     * then searches again. The mute is undone only if that retry fails.
     */
    private fun requestFocus(type: Int): Int {
        if (autoActiveLimiter.shouldBlockAutoActive(type, remoteReleaseTime)) {
            return 0
        }

        var device = findSwitchDevice()
        if (device == null) {
            val isPeerDeviceInCall = peerDevices.values.any { it.isCallActive }
            val isVCommSupport = OplusSystemApiUtils.hasVirtualCommCapability(context)
            if (isVCommSupport && isPeerDeviceInCall && !CallStateUtils.isInCall()) {
                Logger2.forest.infoWithTag(TAG, "peer device is in call, local device is not, mute and retry findSwitchDevice")
                val taskId = TimeUtils.generateTaskId()
                AudioManagerWrapper.muteMusic(taskId)
                Thread.sleep(600L)
                device = findSwitchDevice()
                if (device == null) {
                    Logger2.forest.errorWithTag(TAG, "Still can't find switch device after retry")
                    AudioManagerWrapper.unmuteMusic(taskId)
                    return 4
                }
            } else {
                Logger2.forest.errorWithTag(TAG, "Can't find switch device")
                return 4
            }
        }

        // Clears every pending job that could flip the headset or mute state;
        // cancelPhoneRequestJob may unmute music here.
        this.cancelPhoneRequestJob()
        this.cancelRemoteReleaseJob()
        this.cancelHeadsetTakeOffJob()

        phoneRequestTaskId = TimeUtils.generateTaskId()
        Logger2.forest.infoWithTag(TAG, "onPhoneRequestFocus, taskId:$phoneRequestTaskId")
        this.phoneRequestJob = CoroutineScope(defaultDispatcher).launch {
            // device is non-null here because both null paths above returned.
            handlePhoneRequestFocus(type, device!!)
        }

        return 0
    }

    /**
     * Activates the discovered headset only within 60 s after the last remote release. Example:
     * release at t, discovery at t+30 s, so it is activated if canSetActive; at t+90 s it is
     * parked for replay on music start. Unknown and non-auto-switch headsets are dropped without
     * parking.
     */
    private suspend fun handleAvailableDeviceDiscover(params: Bundle) {
        val device = getDeviceFromBundle(params)
        if (device == null) {
            Logger2.forest.errorWithTag(TAG, "No device matched")
            return
        }

        if (!device.getAutoSwitch()) {
            Logger2.forest.infoWithTag(TAG, "device disable autoSwitch")
            return
        }
        Logger2.forest.debugWithTag(TAG, "onAvailableDeviceDiscover ${device.myDeviceId} remote release time = ${System.currentTimeMillis() - remoteReleaseTime}")
        if (System.currentTimeMillis() - remoteReleaseTime > 60 * 1000) {
            Logger2.forest.infoWithTag(TAG, "ignore onAvailableDeviceDiscover")
            pendingBroadcast = Pair(params, System.currentTimeMillis())
            return
        }

        if (!DeviceListConverter.canSetActive(device)) {
            Logger2.forest.debugWithTag(TAG, "headset cannot be set to active")
            return
        }

        val result = btProfileManager.setDeviceActiveState(device.macAddress, true)
        if (result && !CallStateUtils.isInCallOrUnsupported()) {
            capsuleAction.onDeviceActive(device)
        }
    }

    /**
     * Two paths. A SET_ACTIVE capsule with A2DP not active waits 5 s, then sets inactive only if
     * music is muted and no media plays, leaving mute untouched. Any other case sets inactive now
     * and then unmutes music with this taskId. onDeviceInactive is sent only on success and when
     * isEsExists was false at release.
     */
    private suspend fun handleRemoteReleaseFocus(isSetActive: Boolean, isEsExists: Boolean, isA2DPActive: Boolean, device: Device, taskId: Long) {
        if (isSetActive && !isA2DPActive) {
            Logger2.forest.debugWithTag(TAG, "headset already setInactive, set it inactive when the music stream stops")
            kotlinx.coroutines.delay(5 * 1000L)
            val isMediaMuted = AudioManagerWrapper.isMusicMuted
            val isMediaActive = AudioManagerWrapper.isMediaPlaybackActive()
            Logger2.forest.infoWithTag(TAG, "isMediaMuted: $isMediaMuted, isMediaActive: $isMediaActive")
            if (isMediaMuted && !isMediaActive) {
                Logger2.forest.debugWithTag(TAG, "mediaStream is muted or inactive,set device inactive")
                val result = btProfileManager.setDeviceActiveState(device.macAddress, false)
                if (result && !isEsExists) {
                    capsuleAction.onDeviceInactive(device)
                    Logger2.forest.infoWithTag(TAG, "Set device inactive")
                }
            }
            return
        }

        val deviceAddress = device.macAddress
        val result = btProfileManager.setDeviceActiveState(deviceAddress, false)
        Logger2.forest.infoWithTag(TAG, "Current taskId:$taskId, setDeviceActiveState result:$result")
        if (result && !isEsExists) {
            capsuleAction.onDeviceInactive(device)
        }
        if (AudioManagerWrapper.isMusicMuted) {
            AudioManagerWrapper.unmuteMusic(taskId)
        }
    }

    /**
     * Shows the release capsule only when isEsExists was false at release and no casting is active
     * now. It runs in an unkept coroutine, so cancelling remoteReleaseJob does not stop it.
     */
    private suspend fun handleRemoteReleaseFocusNotify(isEsExists: Boolean, params: Bundle) {
        if (OplusSystemApiUtils.isCastingOrDisplayConnected()) {
            Logger2.forest.debugWithTag(TAG, "during casting, don't notify")
            return
        }

        Logger2.forest.debugWithTag(TAG, "Send notify when remote release focus")
        if (isEsExists) {
            return
        }

        Logger2.forest.debugWithTag(TAG, "Current is es, send capsule")
        capsuleAction.showReleaseCapsule(params)
    }

    /**
     * With music unmuted it sets the headset inactive and stops there for any type but
     * AUDIOFOCUS_GAIN. For AUDIOFOCUS_GAIN it mutes and then sets the headset active again. With
     * music already muted it skips straight to setting active. Example: onCallStateChanged passes
     * type 0, so unmuted music ends with the headset inactive.
     */
    private suspend fun handlePhoneRequestFocus(type: Int, device: Device) {
        if (OplusSystemApiUtils.isCastingOrDisplayConnected()) {
            Logger2.forest.debugWithTag(TAG, "onPhoneRequestFocus phone cast screen,don't need to set inactive")
            return
        }

        if (!AudioManagerWrapper.isMusicMuted) {
            Logger2.forest.debugWithTag(TAG, "set current device inactive when phone request focus")
            val deviceAddress = device.macAddress
            val result = btProfileManager.setDeviceActiveState(deviceAddress, false)
            Logger2.forest.debugWithTag(TAG, "setDeviceActiveState false, result:$result")
            if (result) {
                capsuleAction.onDeviceInactive(device)
            }
            // set active only type is AudioManager.AUDIOFOCUS_GAIN
            if (type != AudioManager.AUDIOFOCUS_GAIN) {
                return
            }

            Logger2.forest.debugWithTag(TAG, "mute the media stream")
            AudioManagerWrapper.muteMusic(focusTaskId)
        }
        Logger2.forest.debugWithTag(TAG, "set current device active when phone request focus")
        val result = btProfileManager.setDeviceActiveState(device.macAddress, true)
        Logger2.forest.debugWithTag(TAG, "setDeviceActiveState true, result:$result")
        if (result) {
            capsuleAction.onDeviceActive(device)
        }
    }

    /**
     * Until this runs, disconnects never complete audioController, music start never replays a
     * parked broadcast, and the settings key is not watched.
     */
    fun attachListeners() {
        autoConnectLimiter.init()
        btProfileManager.addConnectionStateListener(btProfileListener)
        this.audioPlaybackMonitor.addListener(capsuleListener)
        registerCallShareObserver()
    }

    /**
     * Any peer call-focus change resets callState. It acts only on a 1→0 change with
     * hasVirtualCommCapability, on the tablet/phone side picked by isFocusAudioTypeFive. There the
     * active HEADSET-profile device, if registered and its peer is in a call, is set inactive.
     * Every path returns 0.
     */
    fun onPeerFocusChanged(isCallFocusChanged: Boolean, lastFocusState: Int, currentFocusState: Int): Int {
        if (isCallFocusChanged) {
            callState = null
        }
        if (lastFocusState != 1 || currentFocusState != 0 || !OplusSystemApiUtils.hasVirtualCommCapability(context)) {
            return 0
        }

        if ((DevicePropUtils.isTabletDevice() && !OplusSystemApiUtils.isFocusAudioTypeFive()) ||
            (DevicePropUtils.isPhoneDevice() && OplusSystemApiUtils.isFocusAudioTypeFive())) {
            Logger2.forest.debugWithTag(TAG, "audio focus on peer device, need to set headset inactive")
            val activeHeadset = btProfileManager.getActiveDevice(BluetoothProfile.HEADSET)
            val activeMac = activeHeadset?.mac
            if (activeMac == null || devicesManagerUsecase.findByAddress(activeMac) == null) {
                return 0
            }

            val peerDevice = peerDevices[activeMac]
            if (peerDevice == null || !peerDevice.isCallActive) {
                Logger2.forest.debugWithTag(TAG, "peerDevice is not in call state, skip set inactive")
            } else {
                btProfileManager.setDeviceActiveState(activeMac, false)
            }
        } else {
            Logger2.forest.debugWithTag(TAG, "no need process")
        }
        return 0
    }

    /**
     * Cancelling a still-running request job also unmutes music, if muted, with that request's
     * task id.
     */
    fun onFocusReleased(): Int {
        this.cancelPhoneRequestJob()
        return 0
    }

    /**
     * A change that is not call focus calls requestFocus(0), and 0→1 calls it only without
     * hasVirtualCommCapability. With that capability, 1→2 sets callState true and then releases
     * the active headset or requests focus. Without it, 1→2 may reconnect audio after 1.2 s and
     * then falls through to return 4. 0→2 sets callState false and requests focus; anything else
     * returns 4.
     */
    fun onCallStateChanged(isCallFocusChanged: Boolean, lastFocusState: Int, currentFocusState: Int): Int {
        if (!isCallFocusChanged) {
            return requestFocus(0)
        }

        if (lastFocusState == 0 && currentFocusState == 1) {
            if (!OplusSystemApiUtils.hasVirtualCommCapability(context)) {
                return requestFocus(0)
            }
            return 0
        }

        if (lastFocusState == 1 && currentFocusState == 2) {
            if (OplusSystemApiUtils.hasVirtualCommCapability(context)) {
                callState = true
                if ((DevicePropUtils.isTabletDevice() && !OplusSystemApiUtils.isFocusAudioTypeFive()) ||
                    (DevicePropUtils.isPhoneDevice() && OplusSystemApiUtils.isFocusAudioTypeFive())) {
                    Logger2.forest.debugWithTag(TAG, "audio focus on tablet, need to set headset inactive")
                    val activeHeadset = btProfileManager.getActiveDevice(BluetoothProfile.HEADSET)
                    val activeMac = activeHeadset?.mac
                    if (activeMac == null || devicesManagerUsecase.findByAddress(activeMac) == null) {
                        return 0
                    }

                    btProfileManager.setDeviceActiveState(activeMac, false)
                    return 0
                } else {
                    return requestFocus(0)
                }
            } else {
                Logger2.forest.debugWithTag(TAG, "tablet eneter CALL_STATE_OFFHOOK, need to connectAudio again")
                val activeHeadset = btProfileManager.getActiveDevice(BluetoothProfile.HEADSET)
                if (activeHeadset?.mac != null) {
                    val peerDeviceAddress = activeHeadset.mac!!
                    val peerDevice = peerDevices[peerDeviceAddress]
                    val deviceInstance = devicesManagerUsecase.findByAddress(peerDeviceAddress)

                    // Reconnects only for a registered headset whose audio is disconnected and
                    // whose peer reports a call. The voice call stays muted across the 1.2 s wait
                    // and is unmuted whether or not connectAudio ran.
                    if (deviceInstance != null && btProfileManager.getAudioState(peerDeviceAddress) == btProfileManager.getAudioDisconnectedState() &&
                        peerDevice != null && peerDevice.isCallActive) {
                        val taskId = TimeUtils.generateTaskId()
                        AudioManagerWrapper.muteVoiceCall(taskId)
                        CoroutineScope(defaultDispatcher).launch {
                            kotlinx.coroutines.delay(1200)
                            if (btProfileManager.getAudioState(peerDeviceAddress) == btProfileManager.getAudioDisconnectedState()) {
                                Logger2.forest.debugWithTag(TAG, "audio still disconnected after delay, try to connect audio")
                                btProfileManager.connectAudio(peerDeviceAddress)
                            }
                            AudioManagerWrapper.unmuteVoiceCall(taskId)
                        }
                    }
                }
            }
        }

        if (lastFocusState != 0 || currentFocusState != 2) {
            return 4
        }

        callState = false
        return requestFocus(0)
    }

    /**
     * Handles a peer asking this device to let go of a headset. Unknown devices give 2. Headsets
     * that cannot be set inactive, or are active on neither profile, give 4, except that a
     * secondary in A2DP sharing stops sharing and continues. remoteReleaseTime is then recorded,
     * opening the 60 s discovery window, and release and notification run as separate coroutines.
     */
    fun onRemoteReleaseFocus(type: Int, reason: Int, params: Bundle): Bundle {
        val taskId = TimeUtils.generateTaskId()

        val capsuleStr = params.getString("capsule")
        val capsuleInfo = if (capsuleStr.isNullOrBlank()) {
            null
        } else {
            try {
                val gson = GsonBuilder()
                    .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                    .create()
                gson.fromJson<CapsuleInfo>(capsuleStr, object : TypeToken<CapsuleInfo>() {}.type)
            } catch (e: Exception) {
                Logger2.forest.errorThrowable(e)
                null
            }
        }
        // A missing, blank or unparsable capsule counts as not SET_ACTIVE and takes the immediate
        // release path.
        val isSetActive = capsuleInfo?.capsuleType == CapsuleType.SET_ACTIVE

        val device = getDeviceFromBundle(params)
        Logger2.forest.infoWithTag(
            TAG,
            "onRemoteReleaseFocus,taskId:$taskId, isSetActive = $isSetActive  device = $device, capsule = $capsuleStr"
        )
        if (device == null) {
            Logger2.forest.errorWithTag(TAG, "Can't find the device instance when remote release focus.")
            return ResultFactory.create(2)
        }

        if (!DeviceListConverter.canSetInactive(device)) {
            Logger2.forest.infoWithTag(TAG, "headset cannot be set to inactive")
            return ResultFactory.create(4)
        }

        val isA2DPActive = btProfileManager.isDeviceActive(device.macAddress, BluetoothProfile.A2DP)
        val isHeadSetActive = btProfileManager.isDeviceActive(device.macAddress, BluetoothProfile.HEADSET)

        if (!isA2DPActive && !isHeadSetActive) {
            val isSharePlaying = btProfileManager.isSecondaryInA2dpSharing(device.macAddress)
            if (isSharePlaying) {
                Logger2.forest.infoWithTag(TAG, "Device is secondary in A2DP sharing, stop A2DP sharing")
                btProfileManager.stopA2dpSharing()
            } else {
                Logger2.forest.infoWithTag(TAG, "Current headset is not active A2DP = ${!isA2DPActive}" + "HEADSET = ${!isHeadSetActive}")
                return ResultFactory.create(4)
            }
        }

        // Sampled once and passed to both coroutines, so they act on the casting state at release
        // time.
        val isEsExists = OplusSystemApiUtils.isCastingOrDisplayConnected()
        remoteReleaseTime = System.currentTimeMillis()
        remoteReleaseJob = CoroutineScope(defaultDispatcher).launch {
            handleRemoteReleaseFocus(isSetActive, isEsExists, isA2DPActive, device, taskId)
        }
        CoroutineScope(defaultDispatcher).launch {
            handleRemoteReleaseFocusNotify(isEsExists, params)
        }
        return ResultFactory.create(0)
    }

    /**
     * Activates a headset by device id. The pending delayed release is cancelled inside the
     * coroutine before activation, so it cannot set the headset inactive afterward.
     */
    fun setHeadsetActive(deviceId: String) {
        val device = devicesManagerUsecase.findByDeviceId(deviceId)
        if (device == null) {
            Logger2.forest.warnWithTag(TAG, "set headset active, device is null")
            return
        }
        CoroutineScope(defaultDispatcher).launch {
            this@MultiLinkageConnector.cancelRemoteReleaseJob()
            linkageDispatcher.notifyLinkageEvent(261, device)
            val result = btProfileManager.setDeviceActiveState(device.macAddress, true)
            if (result) {
                capsuleAction.onDeviceActive(device)
            }
        }
    }

    /**
     * Acts only when callState is true and hasVirtualCommCapability holds, and only on the
     * tablet-without or phone-with isFocusAudioTypeFive side. Then it sets the active, registered
     * HEADSET-profile device inactive. It always returns 0.
     */
    private fun handleCallFocusRelease(): Int {
        if (this.callState == true && OplusSystemApiUtils.hasVirtualCommCapability(context)) {
            if ((DevicePropUtils.isTabletDevice() && !OplusSystemApiUtils.isFocusAudioTypeFive()) ||
                (DevicePropUtils.isPhoneDevice() && OplusSystemApiUtils.isFocusAudioTypeFive())) {
                Logger2.forest.debugWithTag(TAG, "audio focus on non call share focus device, need to set headset inactive")
                val activeHeadset = btProfileManager.getActiveDevice(BluetoothProfile.HEADSET)
                val activeMac = activeHeadset?.mac
                if (activeMac != null && devicesManagerUsecase.findByAddress(activeMac) != null) {
                    btProfileManager.setDeviceActiveState(activeMac, false)
                }
            } else {
                Logger2.forest.debugWithTag(TAG, "no need process")
            }
        }
        return 0
    }

    companion object {
        private const val TAG = "MultiLinkageConnector"
    }
}
