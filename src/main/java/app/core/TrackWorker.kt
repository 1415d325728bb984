/*
 * Serializes track-record, clear and batch-upload requests for one appId onto a background
 * HandlerThread, where a handler passes each one to a TrackListener. The public methods build a
 * Message with what set to a code, arg1 set to the appId and, for uploads, arg2 set to the data
 * type. They then post it either at once or after a delay. Posting happens under a lock and drops
 * duplicates: a message with any code but 10 is skipped while one with the same code is still
 * queued, so repeated upload requests collapse into one. Codes separate BIZ from other data types
 * and immediate from scheduled uploads. Still, every timing code ends in the same onBatchSize
 * call, and so does every hash code.
 */
package app.core

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.record.TrackBean

class TrackWorker(private val appId: Long, trackUploadManager: TrackListener) {
    companion object {
        private const val THREAD_NAME = "com.oplus.nearx.track.internal.upload.TrackUploadManager.Worker"
    }

    /**
     * Guards the has-pending check and the send together, so two threads cannot both see no
     * pending message and both enqueue the same code.
     */
    private val lock = Object()

    /**
     * The thread is started while the worker is being constructed, so messages can be posted as
     * soon as the constructor returns.
     */
    private val handler: Handler? = HandlerThread(
        THREAD_NAME,
        Thread.NORM_PRIORITY
    ).run {
        start()
        WorkerHandler(this.looper, trackUploadManager)
    }

    private class WorkerHandler(looper: Looper, private val uploadManager: TrackListener) :
        Handler(looper) {
        override fun handleMessage(msg: Message) {
            try {
                // The sender narrowed appId with toInt(), so this holds only its low 32 bits.
                val appId = msg.arg1.toLong()
                // The data type set by the upload methods; clear and track messages never set it.
                val uploadType = msg.arg2
                ContextHolder.logger().b(
                    "Worker",
                    "appId[" + appId + "] do upload messageId=[" + msg.what + "]"
                )
                // 10: single track record, 400: clear, 1xx: timing upload, 3xx: hash upload
                when (msg.what) {
                    // Code 10 carries the TrackBean in obj.
                    10 -> {
                        val trackData = msg.obj as TrackBean
                        this.uploadManager.onTrackRecorded(trackData)
                    }

                    400 -> {
                        this.uploadManager.onClear()
                    }

                    // 100/101 are BIZ timing uploads and 110/111 the other data types; in each
                    // case only the data type in arg2 varies, not the call.
                    100 -> {
                        this.uploadManager.onBatchSize(UploadType.TIMING.value(), uploadType)
                    }

                    101 -> {
                        this.uploadManager.onBatchSize(UploadType.TIMING.value(), uploadType)
                    }

                    110 -> {
                        this.uploadManager.onBatchSize(UploadType.TIMING.value(), uploadType)
                    }

                    111 -> {
                        this.uploadManager.onBatchSize(UploadType.TIMING.value(), uploadType)
                    }

                    300 -> {
                        this.uploadManager.onBatchSize(UploadType.HASH.value(), uploadType)
                    }

                    301 -> {
                        this.uploadManager.onBatchSize(UploadType.HASH.value(), uploadType)
                    }

                    310 -> {
                        this.uploadManager.onBatchSize(UploadType.HASH.value(), uploadType)
                    }

                    311 -> {
                        this.uploadManager.onBatchSize(UploadType.HASH.value(), uploadType)
                    }

                    else -> {
                        ContextHolder.logger().j(
                            "Worker",
                            "Unexpected message received by TrackData worker: $msg"
                        )
                    }
                }
            } catch (e: RuntimeException) {
                ContextHolder.logger().j(
                    "Worker",
                    "Worker throw an unhandled exception",
                    e
                )
            }

        }
    }

    fun sendImmediately(message: Message) {
        synchronized(this.lock) {
            val handler = this.handler
            if (handler == null) {
                ContextHolder.logger().j(
                    "Worker",
                    "Dead worker dropping a message: " + message.what
                )
            } else {
                // Track records (code 10) are always sent so that each record reaches the
                // listener; any other code is dropped while the same code is already queued.
                if (message.what == 10 || !handler.hasMessages(message.what)) {
                    ContextHolder.logger().b(
                        "Worker",
                        "appId=[" + this.appId + "] send immediately messageId=[" + message.what + "]---current thread[" + Thread.currentThread() + "]"
                    )
                    handler.sendMessage(message)
                }

            }
        }
    }

    private fun sendDelayed(message: Message, delay: Long) {
        synchronized(this.lock) {
            val handler = this.handler
            if (handler == null) {
                ContextHolder.logger().j(
                    "Worker",
                    "Dead worker dropping a message: " + message.what
                )
            } else if (!handler.hasMessages(message.what)) {
                ContextHolder.logger().b(
                    "Worker",
                    "appId=[" + this.appId + "] delay " + delay + "ms send messageId=[" + message.what + "]---current thread[" + Thread.currentThread() + "]"
                )
                handler.sendMessageDelayed(message, delay)
            } else {
                ContextHolder.logger().j(
                    "Worker",
                    "appId=[" + this.appId + "] mHandler has Messages what: " + message.what
                )
            }

        }
    }

    /**
     * Code 400 is handled as onClear on the worker thread.
     */
    fun flush() {
        val message = Message.obtain()
        message.what = 400
        message.arg1 = this.appId.toInt()
        sendImmediately(message)
    }

    fun enqueueTrack(trackBean: TrackBean) {
        val message = Message.obtain()
        message.what = 10
        message.obj = trackBean
        message.arg1 = this.appId.toInt()
        sendImmediately(message)
    }

    fun scheduleHashUpload(time: Long, dataType: Int) {
        val message = Message.obtain()
        // BIZ data uses 301 and other types use 311, so each can have its own pending delayed hash
        // upload.
        message.what = if (DataType.BIZ.value() == dataType)
            301
        else
            311
        message.arg1 = this.appId.toInt()
        message.arg2 = dataType
        this.sendDelayed(message, time)
    }

    fun sendHashUpload(dataType: Int) {
        val message = Message.obtain()
        // The immediate codes 300/310 differ from the delayed 301/311, so an immediate upload is
        // not deduplicated against a scheduled one.
        message.what =
            if (DataType.BIZ.value() == dataType) 300 else 310
        message.arg1 = this.appId.toInt()
        message.arg2 = dataType
        this.sendImmediately(message)
    }

    fun scheduleTimingUpload(time: Long, dataType: Int) {
        val message = Message.obtain()
        // BIZ data uses 101 and other types use 111 for delayed timing uploads.
        message.what =
            if (DataType.BIZ.value() == dataType)
                101
            else
                111

        message.arg1 = this.appId.toInt()
        message.arg2 = dataType
        this.sendDelayed(message, time)
    }

    fun sendTimingUpload(dataType: Int) {
        val message = Message.obtain()
        // The immediate codes 100/110 are deduplicated only against themselves, not against the
        // delayed 101/111.
        message.what = if (DataType.BIZ.value() == dataType) {
            100
        } else {
            110
        }

        message.arg1 = this.appId.toInt()
        message.arg2 = dataType
        this.sendImmediately(message)
    }
}
