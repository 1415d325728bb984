/*
 * Decides whether a state-driven AirPods video can be shown, copies the matching video from a
 * system resource directory into app-private storage, and drives playback on an
 * AirpodsVideoAnimationView. playApVideo runs the copy on a common pool, then on the main executor
 * prepares the video and calls onVideoStart. onVideoStart seeks into the time window chosen for
 * the state string, starts playback, and for discovery posts a timeout. Progress is then polled by
 * main-thread Handler runnables that loop or pause at the window end. The handler, the prepare
 * future and the two pending runnables are shared state, and cancelPendingTasks removes the
 * runnables and cancels the future.
 */
package com.oplus.mydevices.bluetooth.airpods

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import app.core.AnimationViewConfig
import app.core.DisplayHelper
import app.core.Logger2
import app.core.MelodyExecutors
import com.heytap.mydevices.common.utils.DevicePropUtils
import com.heytap.mydevices.core.bluetooth.AirpodsUtilsHolder
import com.oplus.mydevices.bluetooth.airpods.viewmodel.AirpodsDiscoveryViewModel
import com.oplus.mydevices.bluetooth.airpods.widget.AirpodsVideoAnimationView
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.CompletableFuture

/**
 * 管理动画文件准备、视频播放控制及生命周期清理。
 */
internal class AirPodsAnimationHelper(
    private val context: Context,
    private val videoView: AirpodsVideoAnimationView,
    private val viewModel: AirpodsDiscoveryViewModel,
    private val listener: PlaybackListener,
) {
    /**
     * Callbacks to the host: a discovery timeout, a skipped animation for a given state, and the
     * Configuration read for orientation and night mode.
     */
    interface PlaybackListener {
        fun onDiscoveryTimeout()

        val configuration2: Configuration

        fun onAnimationSkipped(state: String)
    }

    companion object {
        private const val TAG = "AirPodsAnimationHelper"

        // Only consider device as low-memory when available memory drops below this threshold
        private const val LOW_MEMORY_THRESHOLD_MB: Long = 750L
        /**
         * Delay passed to postDelayed for the discovery timeout runnable.
         */
        private const val DISCOVERY_TIMEOUT_MS = 2000L
    }

    /**
     * Bound to the main looper, so every posted progress check and timeout runs on the main thread
     * alongside the view calls.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Holds the prepare chain from the latest playApVideo, so a later call or cancelPendingTasks
     * can cancel it.
     */
    private var prepareFuture: CompletableFuture<*>? = null
    private var discoveryTimeoutRunnable: Runnable? = null
    /**
     * The single outstanding progress check; scheduleLoopCheck removes the previous one before
     * posting, so only one poll chain runs.
     */
    private var pendingSeekRunnable: Runnable? = null

    /**
     * Set only by shouldShowAnimation, which never resets it to false.
     */
    var lowMemory = false
        private set
    /**
     * Read by resolveStateConfig: for an unrecognised state, true selects the connected window and
     * false means no playback.
     */
    var animating = false

    /**
     * The fields are not cleared here, and removing a runnable that already ran has no effect.
     */
    fun cancelPendingTasks() {
        pendingSeekRunnable?.let { handler.removeCallbacks(it) }
        discoveryTimeoutRunnable?.let { runnable ->
            handler.removeCallbacks(runnable)
        }
        prepareFuture?.cancel(true)
    }

    /**
     * All four checks must pass. For example, a phone in landscape that is neither a tablet nor a
     * show-video device returns false even when the file exists and memory is ample.
     */
    fun shouldShowAnimation(): Boolean {
        val file = File(animationFilePath)
        val isFileExists = file.exists() && file.length() > 0
        val isPortrait = listener.configuration2.orientation == Configuration.ORIENTATION_PORTRAIT
        val isShowVideoDevices = DevicePropUtils.isTabletDevice() || DisplayHelper.isShowVideoDevices()
        val isLowMemory = isLowMemoryDevice()
        if (isLowMemory) {
            lowMemory = true
        }
        Log.i(TAG, "isFileExists  fileExist = $isFileExists , portrait = $isPortrait " + "isShowVideoDevices = $isShowVideoDevices, isLowMemory = $isLowMemory")
        return isFileExists && (isPortrait || isShowVideoDevices) && !isLowMemory
    }

    fun playApVideo(currentState: String) {
        Logger2.forest.infoWithTag(TAG, "playApVideo start")

        prepareAnimationFileAsync()?.thenAcceptAsync({ resourceFile ->
            if (resourceFile != null && (!resourceFile.exists() || resourceFile.length() <= 0)) {
                Logger2.forest.warnWithTag(TAG, "animationResourcesFile not exists or empty")
                listener.onAnimationSkipped(currentState)
                return@thenAcceptAsync
            }
            videoView.visibility = View.VISIBLE
            // Cancels the previous unfinished prepare before it is replaced, so two preparations
            // do not both start playback.
            prepareFuture?.takeIf { !it.isDone }?.cancel(true)
            // onVideoStart runs on the main executor only after prepareVideo completes, with the
            // uri passed through unchanged.
            val prepareVideoFileFuture = videoView.prepareVideo(resourceFile).thenApplyAsync({ uri ->
                onVideoStart(videoView, currentState)
                uri
            },
                MelodyExecutors.mainExecutor()
            )?.whenCompleteAsync { _: Uri?, e ->
                Logger2.forest.infoWithTag(TAG, " prepareVideoFileFuture complete: e: " + e?.message)
            }
            prepareFuture = prepareVideoFileFuture
        },
            MelodyExecutors.mainExecutor()
        )?.whenComplete { _, e ->
            Logger2.forest.infoWithTag(TAG, " getAnimationResourcesFile(): e: " + e?.message)
        }
    }

    @Suppress("CognitiveComplexMethod")
    private fun onVideoStart(videoView: AirpodsVideoAnimationView, airpodsState: String) {
        // An unrecognised state with animating false returns here without seeking, playing or
        // scheduling anything.
        val airpodsAnimationViewConfig = resolveStateConfig(airpodsState) ?: return
        Logger2.forest.infoWithTag(TAG, "onVideoStart,  startTime:${airpodsAnimationViewConfig.startTime}, endTime: ${airpodsAnimationViewConfig.endTime}")
        // 开始播放视频
        val currentPosition = videoView.currentPosition
        // Seeks only when the position is outside the window. With discovery (0 to 13350), a
        // position of 14000 seeks to 0, while 5000 keeps playing from where it is.
        if (currentPosition < airpodsAnimationViewConfig.startTime || currentPosition > airpodsAnimationViewConfig.endTime) {
            videoView.seekTo(airpodsAnimationViewConfig.startTime)
        }

        if (!videoView.isPlaying) {
            videoView.play()
        }

        // 搜索状态下，超时后通知监听器
        if (airpodsState == "STATE_DISCOVERY") {
            // Removing the earlier timeout first keeps only one pending, so repeated discovery
            // starts restart the countdown.
            discoveryTimeoutRunnable?.let(handler::removeCallbacks)
            val runnable = Runnable { notifyDiscoveryTimeout() }
            discoveryTimeoutRunnable = runnable
            handler.postDelayed(runnable, DISCOVERY_TIMEOUT_MS)
        }
        scheduleLoopCheck(airpodsAnimationViewConfig)
    }

    /**
     * Each state maps to a window; looping states seek back to loopSeekTime when endTime is
     * passed. Discovery therefore plays 0 to 13350 once, then repeats 6000 to 13350, while
     * connected plays 17000 to 24000 and stops.
     */
    private fun resolveStateConfig(airpodsState: String): AnimationViewConfig? = when (airpodsState) {
        "STATE_DISCOVERY" -> AnimationViewConfig(
            startTime = 0,
            endTime = 13350,
            loop = true,
            loopSeekTime = 6000,
        )
        "STATE_CONNECTED",
        "STATE_CONNECTED_BACKLINK",
        -> AnimationViewConfig(
            startTime = 17000,
            endTime = 24000,
            loop = false,
            loopSeekTime = 17000,
        )
        "STATE_CONNECTING" -> AnimationViewConfig(
            startTime = 2500,
            endTime = 13350,
            loop = true,
            loopSeekTime = 6000,
        )
        else -> {
            if (animating) {
                AnimationViewConfig(
                    startTime = 17000,
                    endTime = 24000,
                    loop = false,
                    loopSeekTime = 17000,
                )
            } else {
                null
            }
        }
    }

    /**
     * Any exception thrown by the copy is mapped to null by onPrepareFailed, so the future
     * completes normally.
     */
    private fun prepareAnimationFileAsync(): CompletableFuture<File?>? = CompletableFuture.supplyAsync(
        { prepareAnimationFile() },
        MelodyExecutors.commonPool(),
    ).exceptionally(::onPrepareFailed)

    /**
     * An unreadable value (-1) is treated as not low memory. Example: MemAvailable of 512000 kB
     * gives 500 MB, below 750, so true.
     */
    private fun isLowMemoryDevice(): Boolean {
        val availMem = readAvailableMemory()
        if (availMem == -1L) return false
        Logger2.forest.infoWithTag(TAG, "isLowMemoryDevice availMem: ${availMem / 1024} M , THRESHOLD ${LOW_MEMORY_THRESHOLD_MB} M")
        // availMem = kB
        return (availMem / 1024L) < LOW_MEMORY_THRESHOLD_MB
    }

    private fun readAvailableMemory(): Long {
        try {
            val memInfoFile = File("/proc/meminfo")
            if (!memInfoFile.exists() || !memInfoFile.canRead()) {
                Logger2.forest.warnWithTag(TAG, "Cannot read /proc/meminfo")
                return -1
            }
            FileInputStream(memInfoFile).use { fis ->
                BufferedReader(InputStreamReader(fis)).use { reader ->
                    var line: String?
                    while (reader.readLine().also { line = it } != null) {
                        // A line such as "MemAvailable:   512000 kB" splits on whitespace into the
                        // label, the number and the unit, so index 1 holds the kB value.
                        if (line!!.startsWith("MemAvailable:")) {
                            val parts = line!!.split("\\s+".toRegex())
                            // Returning from inside both use blocks still closes the reader and
                            // the stream.
                            return parts.getOrNull(1)?.toLongOrNull() ?: -1L
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger2.forest.errorWithTag(TAG, "Error reading /proc/meminfo", e)
        }
        return -1L
    }

    /**
     * Synchronized so overlapping calls on the common pool do not write into the same target file
     * at once.
     */
    @Synchronized
    private fun prepareAnimationFile(): File? {
        var outputStream: FileOutputStream? = null
        var inputStream: FileInputStream? = null
        var animationFile: File? = null
        try {
            val resourcesName: String = animationFileName
            val parentDir = File(context.filesDir.absolutePath, "airpods_dialog_animation_video")

            Logger2.forest.debugWithTag(TAG, "getAnimationResourcesFile: resourcesName: $resourcesName")

            animationFile = File(parentDir, resourcesName)
            // A non-empty cached copy is reused as is. The name depends on model and night mode,
            // so each variant is cached separately.
            if (!animationFile.exists() || animationFile.length() <= 0) {
                // 目标为空，从模块读取文件并存储到缓存目录
                if (!parentDir.exists()) {
                    Logger2.forest.debugWithTag(TAG, "parentDir is no exists")
                    parentDir.mkdirs()
                }
                inputStream = FileInputStream(File(animationFilePath))
                outputStream = FileOutputStream(animationFile)
                val buffer = ByteArray(1024)
                var len = inputStream.read(buffer)
                // read returns -1 at end of stream; the loop also stops on a zero-length read.
                while (len > 0) {
                    outputStream.write(buffer, 0, len)
                    len = inputStream.read(buffer)
                }
            }
        } catch (e: IOException) {
            Logger2.forest.errorWithTag(TAG, "getAnimationResourcesFile occur exception: ${e.message}")
            // Removes a partially written copy so the next call retries the copy instead of
            // reusing a truncated file.
            animationFile?.delete()
        } finally {
            outputStream?.let {
                try {
                    it.close()
                } catch (e: IOException) {
                    Logger2.forest.errorWithTag(TAG, "getAnimationResourcesFile occur exception: ${e.message} when close outputStream")
                }
            }
            inputStream?.let {
                try {
                    it.close()
                } catch (e: IOException) {
                    Logger2.forest.errorWithTag(TAG, "getAnimationResourcesFile occur exception: ${e.message} when close inputStream")
                }
            }
        }
        // The file is returned even after an IOException, with any partial copy removed, so the
        // caller checks its existence and length.
        return animationFile
    }

    private fun onPrepareFailed(throwable: Throwable): File? {
        Logger2.forest.errorWithTag(TAG, "getAnimationResourcesFile throw exception: ${throwable.message}")
        return null
    }

    /**
     * Adds 16 to the position before comparing. Example: endTime 13350 and position 13340 give
     * 13356, which is past the end, so a looping config seeks to loopSeekTime.
     */
    private fun checkPlaybackProgress(videoView: AirpodsVideoAnimationView, animationViewConfig: AnimationViewConfig) {
        val currentVideoPlayedTime = videoView.currentPosition + 16
        if (currentVideoPlayedTime > animationViewConfig.endTime) {
            Logger2.forest.infoWithTag(TAG, "current video play complete")
            if (animationViewConfig.loop) {
                Logger2.forest.infoWithTag(TAG, "start loop play... config.loopSeekTime: ${animationViewConfig.loopSeekTime}")
                videoView.seekTo(animationViewConfig.loopSeekTime)
                if (!videoView.isPlaying) {
                    videoView.play()
                }
                scheduleLoopCheck(animationViewConfig)
            } else {
                // Non-looping windows hold on their last frame by seeking to endTime and pausing,
                // which ends the poll chain.
                videoView.seekTo(animationViewConfig.endTime)
                videoView.pause()
            }
        } else {
            // End not reached yet, so another check is posted for the remaining time.
            scheduleLoopCheck(animationViewConfig)
        }
    }

    /**
     * The delay is endTime minus the current position; for the connected window at position 18000
     * that is 6000. If the view is not shown, nothing is posted and polling stops.
     */
    private fun scheduleLoopCheck(animationViewConfig: AnimationViewConfig) {
        pendingSeekRunnable?.let(handler::removeCallbacks)
        if (videoView.isShown) {
            pendingSeekRunnable = Runnable { checkPlaybackProgress(videoView, animationViewConfig) }
            Logger2.forest.infoWithTag(TAG, "current video during time: ${animationViewConfig.endTime.toLong() - videoView.currentPosition}")
            pendingSeekRunnable?.let { runnable -> handler.postDelayed(runnable, animationViewConfig.endTime.toLong() - videoView.currentPosition) }
        }
    }

    private fun notifyDiscoveryTimeout() {
        listener.onDiscoveryTimeout()
    }

    /**
     * Example: a Pro model in night mode yields airpods_animation_video_pro_night.mp4, and a
     * non-Pro model in light mode yields airpods_animation_video_light.mp4.
     */
    private val animationFileName: String
        get() {
            val isNightModeActive = listener.configuration2.isNightModeActive
            val suffix = if (AirpodsUtilsHolder.isProModel(viewModel.deviceModel)) {
                if (isNightModeActive) "pro_night" else "pro_light"
            } else {
                if (isNightModeActive) "night" else "light"
            }
            return String.format("airpods_animation_video_%s.mp4", suffix)
        }

    /**
     * Source location read by shouldShowAnimation and copied by prepareAnimationFile into a
     * filesDir subdirectory under the same file name.
     */
    private val animationFilePath: String
        get() = (
            "/data/oplus/common/sau_res/res/mydevice_airpods_config/airpods_config/" + "airpods_dialog_animation_video/" + animationFileName
            )
}
