/*
 * Keeps one shared manager that tracks nearby earbud devices in three lists (paired-scan,
 * open-scan and back-link) and turns Bluetooth broadcasts and handler messages into launches of a
 * discovery activity. A registered receiver reacts to ACL connect and disconnect, bond-state and
 * adapter-state broadcasts by updating those lists, the low-power notification times and the
 * capsule card. The main-looper handler picks the strongest-signal entry from a list and starts
 * the discovery activity with it. A coroutine loop removes list entries not updated for more than
 * four seconds, sleeping on a deferred signal that notifyDataAdded completes. create registers the
 * receiver, callbacks and remote routing; release undoes them and clears the lists; process
 * answers remote requests keyed by a params string.
 */
package com.heytap.mydevices.core.device.airpods

import app.core.BluetoothNameUtils
import app.core.CardProcessSpImpl
import app.core.CoreSeedlingAction
import app.core.SharedPreferenceManager
import app.core.AppDispatchers
import app.core.Logger2
import app.core.RemoteProcessor
import app.core.SauUpdateManager
import app.core.AddressMasker

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.OplusBluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils

import com.google.gson.Gson
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.FlavorUtils
import com.heytap.mydevices.core.bluetooth.AirpodsStatusObserver
import com.heytap.mydevices.core.bluetooth.AirpodsUtilsHolder
import com.heytap.mydevices.core.device.sau.AirpodsSauConfigDao
import com.heytap.mydevices.core.seedling.SeedlingCardHelper
import com.oplus.bluetooth.OplusA2dpSharingManager
import com.oplus.mydevices.domain.entities.ipc.InterProcessorPool

import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * Built only through getInstance; the three helpers below receive this instance and work on its
 * lists, handler and scope.
 */
class AirpodsManager private constructor(private val seedlingCardHelper: SeedlingCardHelper) :
    IAirPodsManager,
    RemoteProcessor {
    companion object {
        private const val TAG = "AirpodsManager_"

        // 表明数据是否有需要被清理的
        private var hasDataToClean = false
        /**
         * Monitor for hasDataToClean in notifyDataAdded, updateCleanFlag and the sweep step of the
         * clean loop; updateCleanFlag takes it again while the loop already holds it, which JVM
         * monitors allow because they are re-entrant.
         */
        private val cleanLock = Any()
        // 等待数据的最大时间（毫秒）
        private const val MAX_WAIT_TIME = 30000L

        /**
         * Volatile so the unlocked first read in getInstance sees an instance fully published by
         * another thread.
         */
        @Volatile
        private var instance: AirpodsManager? = null

        /**
         * getMethodName returns this value so remote calls reach process; the PARAMS_ strings
         * below are the params values process switches on.
         */
        const val METHOD_AIRPODS = "method_airpods"
        const val PARAMS_CLEAN_PAIRED_DEVICE = "clean_paired_device"
        const val PARAMS_POP_CNT_AND_TIME = "PARAMS_POP_CNT_AND_TIME"
        const val PARAMS_SET_WEAR_STATE_SWITCH = "set_wear_state_switch"
        const val PARAMS_GET_WEAR_STATE_SWITCH = "get_wear_state_switch"
        const val PARAMS_SET_SPATIAL_AUDIO = "set_spatial_audio"
        const val PARAMS_GET_SPATIAL_AUDIO = "get_spatial_audio"
        const val PARAMS_GET_DEVICE_INFO_FROM_NATIVE = "get_device_info_from_native"
        /**
         * Handler what-code for the back-link dialog; the paired and open dialogs use the plain
         * codes 2 and 1, and pruning after a bond uses 1100.
         */
        const val BACK_LINK_DIALOG_TYPE = 1000

        // 限制胶囊行为数据发送的时间间隔，单位是ms
        private const val SHOW_CAPSULE_LIMIT = 2000L

        /**
         * Double-checked locking: the helper argument is used only when the first instance is
         * built, and later calls return that instance whatever helper they pass.
         */
        fun getInstance(seedlingCardHelper: SeedlingCardHelper): AirpodsManager =
            instance ?: synchronized(this) {
                instance ?: AirpodsManager(seedlingCardHelper).also { instance = it }
            }

        // 用于在其他地方判断是否已初始化（避免依赖 seedlingCardHelper）
        fun getInstance(): AirpodsManager? = instance

        /**
         * Volatile so a time written on one thread is visible to readers on other threads.
         */
        @Volatile
        internal var backLinkDialogShowTime: Long = 0

        /**
         * Pause at the top of every clean-loop pass, so while entries exist the lists are swept
         * about once per second.
         */
        private const val REMOVE_STATUS_DELAY_TIME = 1000L

        // 绑定成功后移除其他配对设备的消息类型
        private const val REMOVE_PAIRED_DEVICEADDRESS_FOR_REPOPDIALOG_TYPE = 1100

        // 绑定成功后移除其他配对设备的延迟时间
        private const val REMOVE_PAIRED_DEVICEADDRESS_DELAY = 5500L

        // 当设备不在open扫描列表后，延迟从open扫描列表中移除该设备
        private const val TIME_DELAY_REMOVE_OPEN_ADDRESS = 4000L
        /**
         * One hour in milliseconds (60 * 60 * 1000 = 3,600,000), the minimum gap that
         * isCanNotifyLowPower requires since the stored time.
         */
        private const val TIME_LOW_POWER_SHOW_INTERVAL = 60 * 60 * 1000L

        /**
         * One-shot wake-up for the clean loop: notifyDataAdded completes it, and the loop swaps in
         * a fresh deferred after each wait, because a completed deferred returns from await at
         * once.
         */
        private var dataAvailableSignal = CompletableDeferred<Unit>()

        /**
         * Releases the current instance and clears the reference, so the next getInstance(helper)
         * call builds a new manager.
         */
        fun destroyInstance() {
            instance?.release()
            instance = null
        }

    }

    /**
     * Each helper is built during construction with this manager, before create has registered the
     * receiver or any callback.
     */
    internal val capsuleHelper = AirpodsCapsuleHelper(this)
    internal val jobHelper = AirpodsJobHelper(this)
    internal val scanHelper = AirpodsScanHelper(this)
    /**
     * The synchronized-list wrappers lock single calls such as add, clear and isEmpty; iteration
     * still needs synchronized on the list, which every loop over these lists in this class takes.
     */
    internal val listDeviceInfoPair = Collections.synchronizedList(mutableListOf<DeviceInfo>())
    internal val listDeviceInfoOpen = Collections.synchronizedList(mutableListOf<DeviceInfo>())
    /**
     * Back-link entries pair a BluetoothDevice with its model and are looked up by the device's
     * address.
     */
    internal val listDeviceInfoBackLink =
        Collections.synchronizedList<BluetoothDeviceAndModel>(mutableListOf())
    /**
     * Maps a device address to the time in milliseconds stored by addOrUpdateLowPowerAddress.
     */
    internal val listNotifyLowPower: ConcurrentHashMap<String, Long> = ConcurrentHashMap()
    /**
     * SupervisorJob keeps one failing child from cancelling the clean loop or other jobs; release
     * cancels the whole scope.
     */
    internal val scope: CoroutineScope = CoroutineScope(AppDispatchers.dispatcher() + SupervisorJob())
    /**
     * Supplies the last config request time and the user-notice flag read by requestAirpodsConfig.
     */
    private val cardProcessSpImpl = CardProcessSpImpl(BaseApplication.context)
    /**
     * Lazy, so the action object is created on first use rather than with the manager.
     */
    internal val coreSeedlingAction by lazy { CoreSeedlingAction(seedlingCardHelper) }
    internal var lastAirpodsStatusIsAllInBox = false

    // 定时清理任务Job
    internal var mCleanDeviceJob: Job? = null
    /**
     * Loop condition of the clean job; cancelCleanDeviceJob clears it together with cancelling the
     * job.
     */
    private var mCleanDeviceJobFlag: Boolean = false

    /**
     * Runs on the main thread and dispatches on msg.what: 1000 launches the back-link dialog from
     * a BluetoothDeviceAndModel, 2 and 1 launch the paired and open dialogs from the strongest
     * entry in their list, and 1100 prunes the paired list after a bond.
     */
    internal val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // 回连弹窗跳转
                BACK_LINK_DIALOG_TYPE -> {
                    val bluetoothDeviceAndModel = msg.obj as? BluetoothDeviceAndModel
                    // Drops every pending message, including queued open-dialog (1) and prune
                    // (1100) messages, so only this dialog goes out from a burst of requests.
                    removeCallbacksAndMessages(null)
                    // requestAirpodsConfig itself limits real requests to one per 24 hours, so
                    // calling it on every dialog is cheap.
                    requestAirpodsConfig()
                    bluetoothDeviceAndModel?.let {
                        val intent = Intent("com.oplus.mydevices.AIRPODS_DISCOVERY").apply {
                            setPackage("com.heytap.mydevices")
                            putExtra(
                                "bluetooth_device",
                                it.bluetoothDevice
                            )
                            putExtra(
                                "device_model",
                                it.deviceModel
                            )
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        // Model and address are masked before logging; a missing model logs as
                        // "unknow".
                        val deviceModelLog = it.deviceModel?.let(AddressMasker::maskModel) ?: "unknow"
                        val deviceMac =
                            it.bluetoothDevice?.address?.let(AddressMasker::mask) ?: "null"
                        Logger2.logger.infoWithTag(
                            TAG,
                            "started backLink AirpodsDiscoveryActivity with device -> " +
                                    "$deviceModelLog $deviceMac"
                        )
                        BaseApplication.context
                            .startActivity(intent)
                    } ?: run {
                        // Reached when msg.obj is null or not a BluetoothDeviceAndModel; nothing
                        // is launched, but the queue has already been cleared.
                        Logger2.logger.errorTagged(
                            TAG,
                            "started backLink AirpodsDiscoveryActivity with device" +
                                    " failed bluetoothDevice error "
                        )
                    }
                }
                //paired设备弹窗跳转
                2 -> {
                    // Returns before clearing the queue, so an empty list leaves other pending
                    // messages untouched.
                    if (listDeviceInfoPair.isEmpty()) {
                        Logger2.logger.infoWithTag(TAG, "listDeviceInfoPair isEmpty")
                        return
                    }
                    removeCallbacksAndMessages(null)
                    requestAirpodsConfig()
                    // Entry with the highest rssi; for example -45 wins over -60.
                    val deviceInfo = getStrongestSignalPairDevice()
                    deviceInfo?.let {
                        // Per-address limit on how many times and how often the dialog may pop;
                        // when it blocks, the queue is already cleared and no activity starts.
                        if (!AirpodsUtilsHolder.isShowDiscoveryFromLimit(it.address)) {
                            Logger2.logger.errorTagged(
                                TAG,
                                "${it.deviceModel?.let(AddressMasker::maskModel)} " +
                                        "pair dialog are not allowed because the number and time " +
                                        "are limited. "
                            )
                            return
                        }

                        // 判断是否支持音频共享
                        val isAudioSharingDialog = isSupportAudioSharing(it.address)

                        // Unlike the back-link intent, this one carries the whole DeviceInfo and
                        // the audio-sharing flag computed just above.
                        val intent = Intent("com.oplus.mydevices.AIRPODS_DISCOVERY").apply {
                            setPackage("com.heytap.mydevices")
                            putExtra("device_info", it)
                            putExtra("is_audio_sharing_dialog", isAudioSharingDialog)
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        // 启动activity
                        BaseApplication.context
                            .startActivity(intent)
                        val logMessage = "Started paired AirpodsDiscoveryActivity with device: " +
                                "${it.deviceModel} ${it.address?.let(AddressMasker::mask) ?: "null"}, " +
                                "isAudioSharingDialog: $isAudioSharingDialog"
                        Logger2.logger.debugWithTag(TAG, logMessage)
                    }
                }

                //open扫描设备弹窗跳转
                1 -> {
                    // This branch never clears the message queue, unlike the back-link and paired
                    // branches, so other pending messages still run.
                    if (listDeviceInfoOpen.isEmpty()) {
                        Logger2.logger.infoWithTag(TAG, "listDeviceInfoOpen isEmpty")
                        return
                    }
                    // Strongest-signal open entry; the null check also covers the list emptying
                    // between the check above and this call.
                    val deviceInfo = getStrongestSignalOpenDevice()
                    deviceInfo?.let {
                        val intent = Intent("com.oplus.mydevices.AIRPODS_DISCOVERY").apply {
                            setPackage("com.heytap.mydevices")
                            putExtra("device_info", it)
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        // 启动activity
                        BaseApplication.context
                            .startActivity(intent)
                        val msg =
                            "Started open AirpodsDiscoveryActivity with device: " +
                                " ${it.deviceModel}" + "  " +
                                (it.address?.let(AddressMasker::mask) ?: "null")
                        Logger2.logger.debugWithTag(TAG, msg)
                    }
                }
                // 绑定成功后从配对列表中移除其他设备
                REMOVE_PAIRED_DEVICEADDRESS_FOR_REPOPDIALOG_TYPE -> {
                    // The BluetoothDevice posted by the bond-state receiver 5.5 seconds earlier; a
                    // dialog message handled in between removes this message entirely.
                    val bluetoothDevice = msg.obj as? BluetoothDevice
                    val maskMac = bluetoothDevice?.address?.let(AddressMasker::mask) ?: ""
                    Logger2.logger.infoWithTag(
                        TAG,
                        "Remove the  paired device address for the next pop-up window $maskMac"
                    )
                    // Keeps only the paired entry of the newly bonded device.
                    removePairdeviceForOtherDevicePair(bluetoothDevice)
                }
            }
        }
    }

    /**
     * Removes every paired entry whose address differs from the bonded device's own entry; for
     * list [A, B, C] and bonded B the list becomes [B]. If the bonded device has no entry,
     * deviceInfo is null and every entry with a non-null address is removed.
     */
    private fun removePairdeviceForOtherDevicePair(bluetoothDevice: BluetoothDevice?) {
        if (bluetoothDevice == null) return
        val address = bluetoothDevice.address
        val deviceInfo: DeviceInfo? = this.getPairdDevice(address)
        val bluetoothDeviceList: MutableList<DeviceInfo> = listDeviceInfoPair
        // Held for the whole walk because the synchronized-list iterator is not locked by the
        // wrapper.
        synchronized(bluetoothDeviceList) {
            val iterator =
                bluetoothDeviceList.iterator()
            while (iterator.hasNext()) {
                val element: DeviceInfo = iterator.next()
                if (element.address != deviceInfo?.address) {
                    val maskMac = element.address?.let(AddressMasker::mask) ?: "null"
                    Logger2.logger.infoWithTag(
                        TAG,
                        "Removing paired device for bond success : " + maskMac
                    )
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Construction only logs; registrations happen in create.
     */
    init {
        Logger2.logger.infoWithTag(TAG, "init")
    }

    // 超时清理机制
    internal fun startCleanScope() {
        // Cancels any earlier loop first, so a repeated call replaces the loop instead of running
        // two.
        cancelCleanDeviceJob()
        mCleanDeviceJobFlag = true
        mCleanDeviceJob = scope.launch {
            while (mCleanDeviceJobFlag) {
                delay(REMOVE_STATUS_DELAY_TIME)
                if (!hasDataToClean) {
                    Logger2.logger.debugWithTag(TAG, "No data to clean, waiting for data...")
                    try {
                        // The 30-second timeout makes the loop wake and re-check the lists even if
                        // notifyDataAdded is never called.
                        withTimeout(MAX_WAIT_TIME) {
                            dataAvailableSignal.await()
                        }
                    } catch (e: TimeoutCancellationException) {
                        Logger2.logger.debugWithTag(TAG, "Wait timeout, checking for data anyway")
                    } catch (e: CancellationException) {
                        Logger2.logger.debugWithTag(TAG, "Clean job cancelled")
                    } catch (e: IllegalStateException) {
                        Logger2.logger.errorWithTag(TAG, "IllegalStateException", e)
                    }
                    // Completes the old deferred before it is replaced, so any other waiter on it
                    // is released instead of being left suspended.
                    if (!dataAvailableSignal.isCompleted) {
                        dataAvailableSignal.complete(Unit)
                    }
                    dataAvailableSignal = CompletableDeferred()
                }
                // Recomputes the flag from the list contents, sweeps only when something is
                // present, and recomputes again so emptied lists send the next pass back into the
                // wait.
                synchronized(cleanLock) {
                    updateCleanFlag()
                    if (hasDataToClean) {
                        cleanExpiredDevices()
                        updateCleanFlag()
                    }
                }
            }
        }
    }

    private fun cancelCleanDeviceJob() {
        Logger2.logger.infoWithTag(TAG, " cancelCleanDeviceJob ")
        mCleanDeviceJobFlag = false
        mCleanDeviceJob?.cancel()
        mCleanDeviceJob = null
    }

    /**
     * Uses one timestamp for both lists and removes entries whose lastUpdateTime is more than 4000
     * ms old; with now = 10,000, an entry at 5,500 (4,500 old) is removed and one at 6,000
     * (exactly 4,000 old) stays.
     */
    private fun cleanExpiredDevices() {
        val now = System.currentTimeMillis()

        synchronized(listDeviceInfoPair) {
            val iterator = listDeviceInfoPair.iterator()
            while (iterator.hasNext()) {
                val device = iterator.next()
                if (now - device.lastUpdateTime > TIME_DELAY_REMOVE_OPEN_ADDRESS) {
                    val maskMac = device.address?.let(AddressMasker::mask) ?: "null"
                    Logger2.logger.infoWithTag(
                        TAG,
                        "Removing expired paired device: $maskMac"
                    )
                    iterator.remove()
                }
            }
        }

        // Same rule for the open-scan list, under that list's own monitor.
        synchronized(listDeviceInfoOpen) {
            val iterator = listDeviceInfoOpen.iterator()
            while (iterator.hasNext()) {
                val device = iterator.next()
                if (now - device.lastUpdateTime > TIME_DELAY_REMOVE_OPEN_ADDRESS) {
                    val maskMac = device.address?.let(AddressMasker::mask) ?: "null"
                    Logger2.logger.infoWithTag(TAG, "Removing expired open device: $maskMac")
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Sets the flag and completes the signal so a waiting clean loop wakes before its 30-second
     * timeout; addPairedDevices calls it after every add.
     */
    internal fun notifyDataAdded() {
        synchronized(cleanLock) {
            hasDataToClean = true
            // 通知等待的清理线程
            if (!dataAvailableSignal.isCompleted) {
                dataAvailableSignal.complete(Unit)
            }
            Logger2.logger.debugWithTag(
                TAG,
                "Notified data added, waking up clean thread"
            )
        }
    }

    /**
     * Sets the flag from whether either scan list holds entries; the back-link list is not counted
     * because the clean loop never sweeps it.
     */
    private fun updateCleanFlag() {
        synchronized(cleanLock) {
            hasDataToClean = listDeviceInfoPair.isNotEmpty() || listDeviceInfoOpen.isNotEmpty()
            Logger2.logger.debugWithTag(
                TAG,
                "Update clean flag: hasDataToClean = $hasDataToClean"
            )
        }
    }


    /**
     * Empties all three lists; release uses it.
     */
    private fun clearDeviceLists() {
        clearPairedDevices()
        clearBackLinkDevices()
        listDeviceInfoOpen.clear()
        Logger2.logger.debugWithTag(TAG, " clearDeviceLists ")
    }

    private fun clearPairedDevices() {
        synchronized(listDeviceInfoPair) {
            listDeviceInfoPair.clear()
        }
    }

    private fun clearBackLinkDevices() {
        synchronized(listDeviceInfoBackLink) {
            listDeviceInfoBackLink.clear()
        }
    }

    /**
     * Logs the current local time in yyyy-MM-dd HH:mm:ss form.
     */
    override fun version() {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        Logger2.logger.infoWithTag(TAG, "version ${dateFormat.format(Date())}")
    }

    /**
     * The key under which InterProcessorPool routes calls to process.
     */
    override fun getMethodName(): String {
        return METHOD_AIRPODS
    }

    /**
     * Registers the broadcast receiver, the wear callback and the scan helper's ptc, requests
     * config, and last registers this object so remote process calls can reach it.
     */
    override fun create() {
        Logger2.logger.infoWithTag(TAG, " create ")
        registerBluetoothBroadCast()
        jobHelper.registeWearCallback()
        scanHelper.registerPtc()
        requestAirpodsConfig()

        InterProcessorPool.register(this)
    }

    /**
     * ACL connect and disconnect, adapter state and bond state are the only actions this receiver
     * handles.
     */
    private fun registerBluetoothBroadCast() {
        Logger2.logger.infoWithTag(TAG, " registeBluetoothBroadCast ")
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        BaseApplication.context.registerReceiver(mReceiver, intentFilter)
    }


    /**
     * Ignores all broadcasts while the earbud feature is unsupported; broadcasts carrying a device
     * pass only when its address is recognised as an earbud device, while broadcasts without a
     * device, such as adapter state changes, go through.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (!AirpodsUtilsHolder.isAirPodsSupported()) {
                Logger2.logger.verboseWithTag(
                    TAG,
                    " recevier current airpods feature do not support ! "
                )
                return
            }
            val bluetoothDevice = intent?.getParcelableExtra(
                BluetoothDevice.EXTRA_DEVICE,
                BluetoothDevice::class.java
            )
            val action = intent?.action
            Logger2.logger.infoWithTag(TAG, " action  ->  $action ")
            if (bluetoothDevice != null && !AirpodsUtilsHolder.isAirpodsDevice(
                    bluetoothDevice.address
                )
            ) {
                val maskAddress = bluetoothDevice.address?.let(AddressMasker::mask) ?: "null"
                Logger2.logger.infoWithTag(
                    TAG,
                    " it's not airpods devices ! " +
                        maskAddress +
                        ", not response action!  "
                )
                return
            }
            when (action) {
                BluetoothDevice.ACTION_ACL_CONNECTED -> handleAclConnected(
                    bluetoothDevice
                )

                // The lists are cleaned before the capsule check, and the capsule ends only when
                // its mac matches the disconnected address.
                BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                    handleAclDisconnected(bluetoothDevice)
                    // The capsule is ended only if it belongs to the disconnected device.
                    hideSeedlingWhenAirpodsDisconnected(bluetoothDevice?.address)
                }

                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    // Int.MIN_VALUE as the default means a missing extra never matches
                    // BOND_BONDED; a null intent gives null, which also fails the check.
                    val bondState = intent?.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Int.MIN_VALUE)
                    Logger2.logger.infoWithTag(TAG, " bondState -> $bondState")
                    if (bondState == BluetoothDevice.BOND_BONDED) {
                        // Starts the first-bond job immediately; pruning the paired list waits for
                        // the delayed message.
                        jobHelper.startGetFirstBondJob(bluetoothDevice)
                        // Posts the prune message 5.5 seconds later with the bonded device as its
                        // payload.
                        val message = handler.obtainMessage()
                        message.what = REMOVE_PAIRED_DEVICEADDRESS_FOR_REPOPDIALOG_TYPE
                        message.obj = bluetoothDevice
                        handler.sendMessageDelayed(message, REMOVE_PAIRED_DEVICEADDRESS_DELAY)
                    }
                }

                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    val state = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, Int.MIN_VALUE)
                    // Adapter off clears all three lists and passes a null address, which makes
                    // the capsule check use the capsule's own mac.
                    if (state == BluetoothAdapter.STATE_OFF) {
                        Logger2.logger.infoWithTag(TAG, " BluetoothAdapter off ")
                        clearPairedDevices()
                        clearBackLinkDevices()
                        listDeviceInfoOpen.clear()
                        hideSeedlingWhenAirpodsDisconnected(null)
                    } else if (state == BluetoothAdapter.STATE_ON) {
                        Logger2.logger.infoWithTag(
                            TAG,
                            " destroy first and registeWearCallback "
                        )
                        AirpodsStatusObserver.getInstance().destroy()
                        jobHelper.registeWearCallback()
                        AirpodsUtilsHolder.getBluetoothAdapter()
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Acts only when the connected device is among the adapter's bonded devices: a paired-scan
     * entry is marked alreadyPaired; otherwise, if the device is not yet a back-link entry, the
     * pending open dialog is cancelled and the device-info job starts.
     */
    private fun handleAclConnected(bluetoothDevice: BluetoothDevice?) {
        if (bluetoothDevice == null) {
            return
        }
        try {
            val bluetoothManager = BaseApplication.context.getSystemService(
                Context.BLUETOOTH_SERVICE
            ) as BluetoothManager
            val currentAirpods =
                bluetoothManager.adapter
            // bondedDevices needs the connect permission, so it is checked first; the
            // SecurityException catch covers a failure while reading the list.
            if (!BluetoothNameUtils.hasBluetoothConnectPermission()) {
                Logger2.logger.warnTagged(TAG, "BLUETOOTH_CONNECT permission not granted")
                return
            }
            if (currentAirpods != null) {
                currentAirpods.bondedDevices.forEach {
                    if (it.address == bluetoothDevice.address) {
                        Logger2.logger.infoWithTag(
                            TAG,
                            "is already bonded device ${it.address?.let(AddressMasker::mask)}"
                        )
                        val deviceInfo: DeviceInfo? =
                            bluetoothDevice.address.let { address ->
                                getPairdDevice(
                                    address
                                )
                            }
                        if (deviceInfo != null) {
                            Logger2.logger.infoWithTag(
                                TAG,
                                " It comes from the paired device, not the back_link device "
                            )
                            deviceInfo.alreadyPaired = true
                            // forEach is inline, so this return leaves handleAclConnected entirely
                            // and skips the warning log below.
                            return
                        } else if (getBackLinkDevice(bluetoothDevice.address) == null) {
                            Logger2.logger.infoWithTag(TAG, "startGetDeviceInfo  device back link")
                            // Removes any queued open-dialog message (what 1) so the back-link
                            // flow is not overlapped by an open-scan dialog.
                            handler.removeMessages(1)
                            jobHelper.startGetDeviceInfo(bluetoothDevice)
                        }
                        return
                    }
                }
            }
            // Reached only when the adapter is null or no bonded device has the connected address.
            Logger2.logger.warnTagged(
                TAG,
                "The device currently connected is wrong and not the real connected device."
            )
        } catch (e: SecurityException) {
            Logger2.logger.errorTagged(TAG, " SecurityException ")
        }
    }

    /**
     * Clears the device's low-power time, then drops its paired-scan entry and its back-link entry
     * when present; removing the back-link entry clears the low-power time a second time.
     */
    private fun handleAclDisconnected(bluetoothDevice: BluetoothDevice?) {
        if (bluetoothDevice == null) {
            return
        }
        Logger2.logger.infoWithTag(
            TAG,
            " device address ${bluetoothDevice.address?.let(AddressMasker::mask) ?: "null"}  "
        )
        removeLowPowerAddress(bluetoothDevice.address)
        val deviceInfo: DeviceInfo? = bluetoothDevice.address.let {
            getPairdDevice(
                it
            )
        }
        if (deviceInfo != null) {
            Logger2.logger.infoWithTag(
                TAG,
                " The paired device has been disconnected , remove it  "
            )
            removePairedDevices(deviceInfo)
        }
        getBackLinkDevice(bluetoothDevice.address)?.let {
            Logger2.logger.infoWithTag(
                TAG,
                " remove before ${listDeviceInfoBackLink.size}"
            )
            removeBackLinkDevices(
                it
            )
            Logger2.logger.infoWithTag(
                TAG,
                " remove after ${listDeviceInfoBackLink.size}"
            )
            Logger2.logger.infoWithTag(
                TAG,
                " The backlin device has been disconnected , remove it " + (it.bluetoothDevice?.address?.let(
                    AddressMasker::mask
                ) ?: "null")
            )
        }
    }

    /**
     * Empties only the paired-scan list; the open and back-link lists are kept.
     */
    fun cleanPairdDeviceForPermissionGrant() {
        Logger2.logger.warnTagged(TAG, "clean all paired device for permission grant ! ")
        clearPairedDevices()
    }

    /**
     * With a null or empty address (adapter off), the capsule ends only if its mac is an earbud
     * device and the capsule is showing; with an address, it ends only if the capsule belongs to
     * that address.
     */
    private fun hideSeedlingWhenAirpodsDisconnected(address: String?) {
        if (!seedlingCardHelper.isSupportSeedling()) {
            return
        }
        if (address.isNullOrEmpty()) {
            val mac = seedlingCardHelper.capsuleInfo?.mac
            if (mac.isNullOrEmpty() ||
                !AirpodsUtilsHolder.isAirpodsDevice(mac) ||
                !seedlingCardHelper.capsuleShow
            ) {
                return
            }
            Logger2.logger.infoWithTag(TAG, "Airpods bluetooth off, hide seedling mac=${AddressMasker.mask(mac)}")
            seedlingCardHelper.sendEndSeedling()
        } else {
            if (seedlingCardHelper.isCurrentCapsuleMac(address)) {
                Logger2.logger.infoWithTag(TAG, "Airpods disconnected, hide seedling mac=${AddressMasker.mask(address)}")
                seedlingCardHelper.sendEndSeedling()
            }
        }
    }

    /**
     * Lets callers register the scan helper's ptc again without going through create.
     */
    fun registerPtc() {
        scanHelper.registerPtc()
    }

    /**
     * create must have run first, because unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered; cancelling the scope also ends the clean loop.
     */
    override fun release() {
        Logger2.logger.infoWithTag(TAG, "release")
        BaseApplication.context.unregisterReceiver(mReceiver)
        AirpodsStatusObserver.getInstance().destroy()
        scope.cancel()
        clearDeviceLists()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Copies the list under its lock and searches the copy, so no lock is held during the
     * comparison; the match is exact and case-sensitive.
     */
    fun getOpenDevice(address: String): DeviceInfo? {
        for (device in synchronized(listDeviceInfoOpen) { listDeviceInfoOpen.toList() }) {
            if (device.address == address) {
                return device
            }
        }
        return null
    }

    /**
     * First paired-scan entry whose address equals the argument exactly, or null.
     */
    fun getPairdDevice(address: String): DeviceInfo? {
        synchronized(this.listDeviceInfoPair) {
            return this.listDeviceInfoPair.firstOrNull { it.address == address }
        }
    }

    /**
     * First back-link entry whose device address matches exactly, or null.
     */
    fun getBackLinkDevice(address: String): BluetoothDeviceAndModel? {
        synchronized(this.listDeviceInfoBackLink) {
            return listDeviceInfoBackLink.firstOrNull { 
                it.bluetoothDevice.address == address 
            }
        }
    }

    /**
     * Removing a back-link entry also forgets its low-power notification time.
     */
    private fun removeBackLinkDevices(deviceInfo: BluetoothDeviceAndModel) {
        synchronized(this.listDeviceInfoBackLink) {
            listDeviceInfoBackLink.remove(deviceInfo)
        }
        removeLowPowerAddress(deviceInfo.bluetoothDevice.address)
    }

    /**
     * Unlike addPairedDevices, this add does not wake the clean loop.
     */
    internal fun addBackLinkDevices(device: BluetoothDeviceAndModel) {
        synchronized(this.listDeviceInfoBackLink) {
            listDeviceInfoBackLink.add(device)
        }
    }

    /**
     * True when any paired-scan entry has the same model and has been marked alreadyPaired by
     * handleAclConnected; a matching model alone is not enough.
     */
    internal fun openDeviceisInPairedDevice(deviceModel: String): Boolean {
        synchronized(this.listDeviceInfoPair) {
            for (device in listDeviceInfoPair) {
                if (deviceModel == device.deviceModel && device.alreadyPaired) {
                    Logger2.logger.infoWithTag(
                        TAG,
                        "open device model == paird device model " + deviceModel +
                            " , address " + device.address?.let(AddressMasker::mask)
                    )

                    return true
                }
            }
            return false
        }
    }

    /**
     * Adds the entry and then wakes the clean loop so the new entry becomes subject to the
     * four-second expiry.
     */
    internal fun addPairedDevices(device: DeviceInfo) {
        synchronized(this.listDeviceInfoPair) {
            listDeviceInfoPair.add(device)
        }
        notifyDataAdded()
    }

    private fun removePairedDevices(deviceInfo: DeviceInfo) {
        synchronized(this.listDeviceInfoPair) {
            listDeviceInfoPair.remove(deviceInfo)
        }
    }

    /**
     * Compares every back-link model with every open-scan model; the back-link lock is held while
     * the open-scan list is copied under its own lock, so these two locks are taken in that order.
     */
    internal fun backLinkDeviceContainOpenDeivce(): Boolean {
        synchronized(this.listDeviceInfoBackLink) {
            for (deviceInfo in listDeviceInfoBackLink) {
                for (deviceInfo1 in synchronized(listDeviceInfoOpen) { listDeviceInfoOpen.toList() }) {
                    if (deviceInfo.deviceModel == deviceInfo1.deviceModel) {
                        Logger2.logger.infoWithTag(
                            TAG,
                            "open device model == backlink device model, " +
                                "model -> ${deviceInfo.deviceModel}" +
                                ", backlink address -> ${deviceInfo.bluetoothDevice?.address}" +
                                ", open address ${deviceInfo1.address?.let(AddressMasker::mask)}"
                        )
                        return true
                    }
                }
            }
            return false
        }
    }

    /**
     * Returns null for an empty list; rssi values are compared as Int, and on a tie maxByOrNull
     * keeps the first entry.
     */
    fun getStrongestSignalPairDevice(): DeviceInfo? {
        if (listDeviceInfoPair.isEmpty())
            return null
        synchronized(this.listDeviceInfoPair) {
            return listDeviceInfoPair.maxByOrNull { it.rssi.toInt() }
        }
    }

    /**
     * Same choice for the open-scan list; it returns null when the list is empty.
     */
    fun getStrongestSignalOpenDevice(): DeviceInfo? {
        synchronized(this.listDeviceInfoOpen) {
            return listDeviceInfoOpen.maxByOrNull { it.rssi.toInt() }
        }
    }

    // 根据设备型号判断是否为已绑定设备
    fun isBondedDevcie(deviceModel: String?): Boolean {
        // True only when some bonded device reports exactly the given model; a null model, a
        // missing adapter, a missing permission or a SecurityException all give false.
        if (deviceModel != null) {
            val bluetoothManager = BaseApplication.context.getSystemService(
                Context.BLUETOOTH_SERVICE
            ) as BluetoothManager
            val adapter = bluetoothManager.adapter
            if (adapter != null) {
                if (!BluetoothNameUtils.hasBluetoothConnectPermission()) {
                    return false
                }
                try {
                    for (device in adapter.bondedDevices) {
                        val oplusDevice = OplusBluetoothDevice(device)
                        // Reads the model up to five times with no pause between reads; for
                        // example null, null, "X" stops after three reads with "X".
                        var retryCount = 0
                        var bondedModel: String?
                        // 型号可能暂时为空，最多读取5次
                        do {
                            bondedModel = oplusDevice.deviceModel
                            retryCount++
                        } while (bondedModel == null && retryCount < 5)
                        Logger2.logger.debugWithTag(
                            TAG,
                            "check isBondedDevcie getdeviceModel $bondedModel $deviceModel"
                        )
                        if (deviceModel == bondedModel) {
                            return true
                        }
                    }
                } catch (e: SecurityException) {
                    Logger2.logger.errorWithTag(TAG, "Bluetooth permission denied", e)
                }
            }
        }
        return false
    }

    /**
     * Unknown addresses give false; a stored time gives true only when it is more than an hour
     * old, for example stored 1,000,000 and now 4,700,000 differ by 3,700,000 > 3,600,000.
     */
    internal fun isCanNotifyLowPower(address: String): Boolean {
        synchronized(this.listNotifyLowPower) {
            if (listNotifyLowPower.containsKey(address)) {
                val time = listNotifyLowPower[address]
                if (time != null && System.currentTimeMillis() - time > TIME_LOW_POWER_SHOW_INTERVAL) {
                    return true
                }
            }
            return false
        }
    }

    //更新最后一次显示低电量弹窗的时间
    internal fun addOrUpdateLowPowerAddress(address: String, time: Long) {
        // An empty address is rejected with an error log and nothing is stored.
        if (TextUtils.isEmpty(address)) {
            Logger2.logger.errorTagged(TAG, "addOrUpdateLowPowerAddress address is null !")
            return
        }
        synchronized(this.listNotifyLowPower) {
            listNotifyLowPower[address] = time
            val log = "add lowpower address " +
                address.let(AddressMasker::mask) +
                " , time " +
                time
            Logger2.logger.infoWithTag(
                TAG,
                log
            )
        }
    }

    /**
     * Clears the address's stored time so its next low-power check starts from no entry; empty
     * addresses are skipped.
     */
    internal fun removeLowPowerAddress(address: String) {
        if (TextUtils.isEmpty(address)) {
            return
        }
        synchronized(this.listNotifyLowPower) {
            val remove = listNotifyLowPower.remove(address)
            val mconnectKey = address.let(AddressMasker::mask)
            val size = listNotifyLowPower.size
            val log = "remove lowpower address " +
                mconnectKey +
                " , " +
                remove +
                " " +
                " size -> " +
                size
            Logger2.logger.infoWithTag(
                TAG,
                log
            )
        }
    }

    //检查音频共享设备是否已经配对
    fun isBondedDeviceByAddress(address: String?): Boolean {
        // Answers whether the address belongs to a bonded device, giving false for an empty
        // address, a missing adapter or manager, a missing permission or any exception.
        if (address.isNullOrEmpty()) {
            Logger2.logger.warnTagged(
                TAG,
                "isBondedDeviceByMac: mac is null or empty"
            )
            return false
        }
        val bluetoothManager = BaseApplication.context.getSystemService(
            Context.BLUETOOTH_SERVICE
        ) as? BluetoothManager
        val adapter = bluetoothManager?.adapter
        if (adapter == null) {
            Logger2.logger.warnTagged(TAG, "isBondedDeviceByMac: bluetoothAdapter is null")
            return false
        }
        if (!BluetoothNameUtils.hasBluetoothConnectPermission()) {
            Logger2.logger.warnTagged(TAG, "isBondedDeviceByMac: BLUETOOTH_CONNECT permission not granted")
            return false
        }
        try {
            val bondedDevices = adapter.bondedDevices
            // Compares ignoring case, so "aa:bb" matches "AA:BB", unlike the exact address lookups
            // on the lists.
            return bondedDevices?.any { device ->
                device.address.equals(address, ignoreCase = true)
            } ?: false
        } catch (e: SecurityException) {
            Logger2.logger.errorWithTag(TAG,
                "isBondedDeviceByMac: Bluetooth permission denied", e)
            return false
        } catch (e: Exception) {
            Logger2.logger.errorWithTag(TAG, "isBondedDeviceByMac: error ${e.message}", e)
            return false
        }
    }

    //请求耳机特性文件
    fun requestAirpodsConfig() {
        // Times are compared in seconds, since the stored timestamp is read as seconds.
        val currentTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        val lastRequestTime = cardProcessSpImpl.getLong("my_device", "airpods_config_request_timestamp", 0L)

        Logger2.logger.infoWithTag(TAG, "currentTime : $currentTime" + "lastRequestTime: $lastRequestTime")
        // 24 * 60 * 60 = 86,400 seconds; with a stored time of 1,000 the request goes out only
        // once the current time passes 87,400.
        if (currentTime - lastRequestTime > 24 * 60 * 60) {
            val airpodsSauConfigDao = AirpodsSauConfigDao(SauUpdateManager())
            val isUserNotice = cardProcessSpImpl.getBoolean("my_device", "my_device_is_show_user_notice", false)
            Logger2.logger.infoWithTag(
                TAG,
                "current region is export or gdpr: ${FlavorUtils.isExport() || FlavorUtils.isGdpr()}" +
                    "isAgree: $isUserNotice"
            )
            // Outside export and GDPR builds the request always goes out; in those builds it goes
            // out only once the user-notice flag is true.
            if (!FlavorUtils.isExport() && !FlavorUtils.isGdpr()) {
               airpodsSauConfigDao.requestAirpodsConfig()
            } else if (isUserNotice) {
                airpodsSauConfigDao.requestAirpodsConfig()
            }
        }
    }

    /**
     * 检查设备是否为音频共享设备
     */
    private fun isSupportAudioSharing(currentAirpodsAddress: String?): Boolean {
        // 前置检查
        if (TextUtils.isEmpty(currentAirpodsAddress)) {
            // Sharing is offered only for a non-empty address of a device that is not yet bonded,
            // with connect permission granted, and only when the sharing manager reports it
            // available; each failed check returns false.
            Logger2.logger.warnTagged(TAG, "isSupportAudioSharing: currentAirpodsAddress is empty")
            return false
        }

        if (!BluetoothNameUtils.hasBluetoothConnectPermission()) {
            Logger2.logger.warnTagged(TAG, "isSupportAudioSharing: BLUETOOTH_CONNECT permission not granted")
            return false
        }

        // An already bonded device gets the normal paired dialog, not the sharing one.
        if (isBondedDeviceByAddress(currentAirpodsAddress)) {
            Logger2.logger.warnTagged(TAG, "isSupportAudioSharing: currentAirpodsAddress is bonded device")
            return false
        }

        // 检查音频共享可用性
        return try {
            // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch for
            // builds where the sharing manager class is absent.
            val manager = OplusA2dpSharingManager.getOplusA2dpSharingManager()
            val isSharingAvailable = manager.isA2dpSharingAvailable
            Logger2.logger.infoWithTag(TAG, "isSupportAudioSharing: isSharingAvailable: $isSharingAvailable")
            isSharingAvailable
        } catch (e: NoClassDefFoundError) {
            Logger2.logger.warnTagged(TAG, "isSupportAudioSharing: OplusA2dpSharingManager not found")
            false
        } catch (e: Exception) {
            Logger2.logger.errorWithTag(TAG, "isSupportAudioSharing: error ${e.message}", e)
            false
        }
    }

    /**
     * Returns an empty string for every set command, for unknown params and for lookups that find
     * nothing; only the get commands fill result.
     */
    override fun process(
        params: String,
        args: String,
        bundle: Bundle?,
        callerUid: Int
    ): String {
        var result: String = ""
        when (params) {
            PARAMS_POP_CNT_AND_TIME -> {
                Logger2.logger.infoWithTag(TAG, " PARAMS_POP_CNT_AND_TIME -> ${AddressMasker.mask(args)}")
                // args is the device address whose discovery pop count is increased.
                AirpodsUtilsHolder.incrementDiscoveryPopCount(args)
            }
            PARAMS_CLEAN_PAIRED_DEVICE -> {
                cleanPairdDeviceForPermissionGrant()
            }
            PARAMS_SET_WEAR_STATE_SWITCH -> {
                // Non-numeric args fall back to 1; "0" stores 0 and "abc" stores 1.
                val enabled = args.toIntOrNull() ?: 1
                SharedPreferenceManager.putInt(
                    BaseApplication.context,
                    "SP_AIRPODS_DEVICE_INFO",
                    "SP_AIRPODS_DEVICE_WEAR_STATUS",
                    enabled
                )
            }
            PARAMS_GET_WEAR_STATE_SWITCH -> {
                result = AirpodsUtilsHolder.getWearStatus().toString()
            }
            PARAMS_SET_SPATIAL_AUDIO -> {
                // Needs exactly two comma-separated parts; "a,b" is saved as two values, while "a"
                // or "a,b,c" is ignored without error.
                val paramsArray =
                    args.split(",")
                if (paramsArray.size == 2) {
                    AirpodsUtilsHolder.saveSpatialAudioStatus(
                        paramsArray[0],
                        paramsArray[1]
                    )
                }
            }
            PARAMS_GET_SPATIAL_AUDIO -> {
                result = AirpodsUtilsHolder.getSpatialAudioStatus(args)
            }
            PARAMS_GET_DEVICE_INFO_FROM_NATIVE -> {
                val info = AirpodsUtilsHolder.getDeviceInfo(args)
                // A null lookup leaves result empty; otherwise the info object is returned as
                // JSON.
                info?.let {
                    result = Gson().toJson(it)
                }
            }
        }

        return result
    }
}
