/*
 * Relays track-type changes to a fixed pair of trackers and fans state-control calls out to
 * registered StateController callbacks. The init block builds a PhoneTracker and an AudioTracker,
 * both given this manager, so they can report back through its StateController methods.
 * updateLevel, applyMode and reset forward to every callback, and getLevel folds their answers
 * into one value. Removing the last callback stops all trackers.
 */
package com.heytap.mydevices.core.linkages.tracker

import app.core.AudioMonitor
import app.core.Logger2
import app.core.TrackerManagerApi
import app.core.StateController
import app.core.Tracker
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 状态跟踪聚合类
 *
 */
class TrackerManager : TrackerManagerApi, StateController, KoinComponent {

    companion object Params {

        private const val TAG = "TrackerManager"

    }

    /**
     * Copy-on-write lists let the loops below walk a snapshot while callbacks are added or
     * removed.
     */
    private val trackers = CopyOnWriteArrayList<Tracker>()
    private val callbacks = CopyOnWriteArrayList<StateController>()

    //音频监听器
    private val lazyAudioTracker: Lazy<AudioMonitor> = inject<AudioMonitor>()

    init {
        trackers.add(PhoneTracker(this))
        // getAudioTracker reads the lazy value, so the Koin lookup runs during construction, not
        // on first use.
        trackers.add(AudioTracker(this, getAudioTracker()))
    }

    /**
     * 切换智感联动策略
     *
     * @param trackType 追踪类型
     */
    override fun onTrackTypeChanged(trackType: Int) {
        Logger2.logger.infoWithTag(TAG, "onTrackTypeChanged, trackType:$trackType")
        trackers.forEach { it.onTrackTypeChanged(trackType) }
    }

    override fun removeCallback(callback: StateController) {
        callbacks.remove(callback)
        // Trackers stop only once no callback is left. Removing an absent callback from an already
        // empty list also calls stopAll.
        if (callbacks.isEmpty()) {
            stopAll()
        }
    }

    override fun addCallback(callback: StateController) {
        // addIfAbsent keeps each callback registered at most once, so it gets each forwarded call
        // once.
        callbacks.addIfAbsent(callback)
    }

    fun getAudioTracker(): AudioMonitor {
        return lazyAudioTracker.value
    }

    fun stopAll() {
        Logger2.logger.infoWithTag(TAG, "stop all tracker")
        trackers.forEach { it.stop() }
    }

    override fun updateLevel(enable: Boolean, streamType: Int, level: Int) {
        synchronized(callbacks) {
            for (controller in callbacks) {
                controller.updateLevel(enable, streamType, level)
            }
        }
    }

    override fun applyMode(enable: Boolean, streamType: Int, level: Int) {
        synchronized(callbacks) {
            for (controller in callbacks) {
                controller.applyMode(enable, streamType, level)
            }
        }
    }

    override fun getLevel(): Int {
        // Starts at 4 and drops to 0 if any callback reports 0; other values are ignored. Example:
        // callbacks reporting 2 and 0 give 0, callbacks reporting 2 and 3 give 4, and no callbacks
        // give 4.
        var level = 4
        synchronized(callbacks) {
            for (controller in callbacks) {
                if (controller.getLevel() == 0) {
                    // 只要有一个回调的级别为 0，就把级别定义成 0
                    level = 0
                }
            }
        }
        return level
    }

    override fun reset() {
        synchronized(callbacks) {
            for (controller in callbacks) {
                controller.reset()
            }
        }
    }

}
