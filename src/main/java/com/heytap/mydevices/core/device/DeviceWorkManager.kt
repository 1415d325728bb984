/*
 * Debounces work per device on one background looper thread. Each call for a device and type
 * cancels that pair's pending runnable and posts a new delayed one. The task is tracked in a
 * shared map until it runs.
 */
package com.heytap.mydevices.core.device

import android.os.Handler
import android.os.HandlerThread
import app.core.AddressMasker
import app.core.Logger2
import com.heytap.mydevices.statistics.Statistics
import com.heytap.mydevices.statistics.guide.BlueStatistics
import java.util.concurrent.ConcurrentHashMap

class DeviceWorkManager {

	/**
	 * The thread is started here so its looper exists for the handler below, and all actions run
	 * one after another on this single thread.
	 */
	private val handlerThread: HandlerThread = HandlerThread("DWT").apply { start() }
	val handler: Handler = Handler(handlerThread.looper)
	private val blueStatistics by lazy {
		Statistics.create(BlueStatistics::class.java)
	}

	// key: 设备 mac 与防抖类型拼接   value: 待执行的防抖任务
	private val debounceTasks = ConcurrentHashMap<String, DebounceTask>()

	fun debounce(
		deviceMac: String,
		type: DebounceType,
		delayMillis: Long,
		action: () -> Unit
	) {
		// 按设备 mac 与类型区分防抖任务
		val deviceKey = "${deviceMac}_${type.name}"

		lateinit var task: DebounceTask
		// Cancelling and re-registering happen under one lock. With a 500 ms delay, calls at 0 ms
		// and 200 ms run the action once, at 700 ms; an action that is already running is not
		// cancelled.
		synchronized(debounceTasks) {
		debounceTasks[deviceKey]?.let { task ->
			handler.removeCallbacks(task.runnable)
			Logger2.d(TAG, "debounce: cancel pre task deviceMac=${AddressMasker.mask(deviceMac)}, type=$type")
		}

		val r = Runnable {
			val startTime = System.currentTimeMillis()
			try {
				action.invoke()
			} finally {
				// The two-argument remove deletes the entry only if it still maps to this task, so
				// a newer task for the same key stays tracked; `task` is assigned before the
				// runnable is posted.
				debounceTasks.remove(deviceKey, task)
				val timeConsuming = System.currentTimeMillis() - startTime
				// Runs longer than 3000 ms are reported to statistics with their type and
				// duration.
				if (timeConsuming > 3 * 1000) {
					blueStatistics?.blueAnr(
						mapOf(
							"action" to type,
							"exe_duration" to "$timeConsuming"
						)
					)
				}
				Logger2.d(TAG, "action type ${AddressMasker.mask(deviceKey)}, time consuming=${timeConsuming}ms ")
			}
		}
		task = DebounceTask(deviceMac, type, r)
		debounceTasks[deviceKey] = task
		handler.postDelayed(r, delayMillis)
		}
		Logger2.d(
			TAG,
			"debounce: new task deviceMac=${AddressMasker.mask(deviceMac)}, type=$type, delay=${delayMillis}ms"
		)
	}

	private data class DebounceTask(
		val deviceKey: String,
		val type: DebounceType,
		val runnable: Runnable
	)

	companion object {
		private const val TAG = "DeviceWorkManager"
	}
}
