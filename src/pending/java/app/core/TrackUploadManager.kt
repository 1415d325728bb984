/*
 * Decides when and how tracked events are uploaded for one appId, acting as the TrackListener for
 * a batch worker and a real-time worker that it owns. onClear, onBatchSize and onTrackRecorded
 * first require upload to be switched on and a network connection. Where the current process may
 * not upload, requests go to the upload process through ContentResolver.call on the track
 * authority, with the appId in a Bundle. In the upload process, TrackUploadTask instances are
 * built per upload type (realtime, timing, hash) and per network type (any network or wifi only).
 * The wifi-only tasks are built only while on wifi. onProgress compares the pending count with
 * remote-config thresholds to choose between an immediate send and a scheduled one.
 */
package app.core

import android.os.Bundle
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.upload.TrackUploadTask
import com.oplus.nearx.track.internal.upload.TrackUploadWithTrackBeanTask
import com.oplus.nearx.track.internal.utils.ProcessUtil

class TrackUploadManager(
    private val mAppId: Long,
    private val trackEventDao: EventDao,
    private val remoteConfigManager: RemoteConfigManager
) : TrackListener {

    /**
     * Both workers get this instance as their listener, so their callbacks come back into the
     * methods below.
     */
    private val mBatchUploader: TrackWorker = TrackWorker(mAppId, this)
    private val mRealTimeUploader: RealTimeWorker = RealTimeWorker(mAppId, this)
    /**
     * Nullable. The remote helpers dereference it with !! inside try, so a null context ends as a
     * logged Throwable rather than a crash.
     */
    private val context = AppContext.getContext()


    /**
     * Flushes BIZ and then TECH, each across realtime, timing and hash uploads.
     */
    override fun onClear() {
        ContextHolder.getLogger().b(TAG, "appId=[$mAppId] flushAll isMainProcess=${ProcessUtil.g()}, enableUploadProcess =${AppContext.isEnableUploadProcess()}")
        if (!canUpload()) {
            return
        }
        if (!isUploadAllowed()) {
            return
        }
        flushDataType(DataType.BIZ.value())
        flushDataType(DataType.TECH.value())
    }

    /**
     * A false result already forwards a full flush to the upload process, so callers only need to
     * return. This holds even when the caller was handling a single type, as in onBatchSize.
     */
    private fun isUploadAllowed(): Boolean {
        // 任务由主进程执行，子进程不允许上传
        if (!AppContext.isEnableUploadProcess()) {
            ContextHolder.getLogger().b(TAG, "appId=[$mAppId] not allow upload in this process, it will be execute in main process")
            flushRemote(mAppId)
            return false
        }
        return true
    }

    /**
     * On mobile data this means the real-time send plus the timing and hash any-network tasks. On
     * wifi the two wifi-only tasks are added, five uploads in all.
     */
    private fun flushDataType(dataType: Int) {
        mRealTimeUploader.sendUpload(dataType)
        uploadTimingAllNet(dataType)
        uploadHashAllNet(dataType)
        // Needs a non-null app context; !! throws here, outside any try.
        if (NetworkUtil.isWifiNetwork(AppContext.getContext()!!)) {
            uploadTimingWifi(dataType)
            uploadHashWifi(dataType)
        }
    }

    /**
     * Any upload type other than REALTIME is requeued on the batch worker. No connectivity check
     * is made, so a requeue happens even while offline.
     */
    override fun onTrackFailed(trackBean: TrackBean) {
        if (AppContext.isEnableUploadProcess()) {
            if (trackBean.upload_type == UploadType.REALTIME.value()) {
                mRealTimeUploader.enqueueTrack(trackBean)
            } else {
                mBatchUploader.enqueueTrack(trackBean)
            }
        } else {
            flushTrackBeanRemote(mAppId, trackBean)
        }
    }

    /**
     * REALTIME builds a task directly instead of going through the worker. HASH and TIMING first
     * send the real-time worker's queue, then run their own type's any-network task and, on wifi,
     * their wifi task.
     */
    override fun onBatchSize(uploadType: Int, dataType: Int) {
        ContextHolder.getLogger().b(TAG, "appId=[$mAppId] dataType=[$dataType] flush" + " isMainProcess=${ProcessUtil.g()}, enableUploadProcess =${AppContext.isEnableUploadProcess()}, uploadType=$uploadType")
        if (!canUpload()) {
            return
        }
        if (!isUploadAllowed()) {
            return
        }
        if (uploadType == UploadType.REALTIME.value()) {
            uploadRealtime(dataType)
        } else if (uploadType == UploadType.HASH.value()) {
            mRealTimeUploader.sendUpload(dataType)
            uploadHashAllNet(dataType)
            if (NetworkUtil.isWifiNetwork(AppContext.getContext()!!)) {
                uploadHashWifi(dataType)
            }
        } else if (uploadType == UploadType.TIMING.value()) {
            mRealTimeUploader.sendUpload(dataType)
            uploadTimingAllNet(dataType)
            if (NetworkUtil.isWifiNetwork(AppContext.getContext()!!)) {
                uploadTimingWifi(dataType)
            }
        } else {
            ContextHolder.getLogger().r(TAG, "uploadType=[$uploadType] is error")
        }
    }

    private fun uploadRealtime(dataType: Int) {
        TrackUploadTask(mAppId, UploadType.REALTIME.value(), dataType, EventNetType.NET_TYPE_ALL_NET, trackEventDao, remoteConfigManager).j()
    }

    private fun uploadTimingAllNet(dataType: Int) {
        TrackUploadTask(mAppId, UploadType.TIMING.value(), dataType, EventNetType.NET_TYPE_ALL_NET, trackEventDao, remoteConfigManager).j()
    }

    private fun uploadTimingWifi(dataType: Int) {
        TrackUploadTask(mAppId, UploadType.TIMING.value(), dataType, EventNetType.NET_TYPE_WIFI, trackEventDao, remoteConfigManager).j()
    }

    private fun uploadHashAllNet(dataType: Int) {
        TrackUploadTask(mAppId, UploadType.HASH.value(), dataType, EventNetType.NET_TYPE_ALL_NET, trackEventDao, remoteConfigManager).j()
    }

    private fun uploadHashWifi(dataType: Int) {
        TrackUploadTask(mAppId, UploadType.HASH.value(), dataType, EventNetType.NET_TYPE_WIFI, trackEventDao, remoteConfigManager).j()
    }

    /**
     * No upload-process check is made, so the task is built in whichever process recorded the
     * bean. The bean's data type is mapped to upload and type parameters through DataTypeHelper.
     */
    override fun onTrackRecorded(trackBean: TrackBean) {
        ContextHolder.getLogger().b(TAG, "appId=[$mAppId] trackBean=[$trackBean] uploadWithTrackBean" + " isMainProcess=${ProcessUtil.g()}, enableUploadProcess =${AppContext.isEnableUploadProcess()}")
        if (!canUpload()) {
            return
        }
        val dataType = trackBean.data_type
        TrackUploadWithTrackBeanTask(
            mAppId, DataTypeHelper.getUploadParam(dataType, remoteConfigManager),
            DataTypeHelper.getTypeParam(dataType), trackBean, remoteConfigManager
        ).f()
    }

    /**
     * Passed straight to the batch worker without the upload or process checks.
     */
    override fun onFlush() {
        mBatchUploader.flush()
    }

    /**
     * Example: HASH with count=50 and getHashUploadSize()=30 sends at once, while count=10
     * schedules a send after getHashUploadInterval(). Every type other than REALTIME and HASH uses
     * the timing size and interval.
     */
    override fun onProgress(count: Int, uploadType: Int, dataType: Int) {
        ContextHolder.getLogger().b(TAG, "appId=[$mAppId] flushChecked count=$count, uploadType=$uploadType,"
                + " dataType=$dataType, enableUploadProcess=${AppContext.isEnableUploadProcess()}")
        if (AppContext.isEnableUploadProcess()) {
            if (uploadType == UploadType.REALTIME.value()) {
                mRealTimeUploader.sendUpload(dataType)
            } else {
                if (uploadType == UploadType.HASH.value()) {
                    if (count >= remoteConfigManager.getHashUploadSize()) {
                        mBatchUploader.sendHashUpload(dataType)
                    } else {
                        mBatchUploader.scheduleHashUpload(remoteConfigManager.getHashUploadInterval(), dataType)
                    }
                } else {
                    if (count >= remoteConfigManager.getTimingUploadSize()) {
                        mBatchUploader.sendTimingUpload(dataType)
                    } else {
                        mBatchUploader.scheduleTimingUpload(remoteConfigManager.getTimingUploadInterval(), dataType)
                    }
                }
            }
        } else {
            flushCheckRemote(mAppId, count, uploadType, dataType)
        }
    }

    /**
     * Sends the same four values to the flushCheck method, with the count under the key num. Any
     * failure, including a null context, is only logged.
     */
    private fun flushCheckRemote(appId: Long, count: Int, uploadType: Int, dataType: Int) {
        ContextHolder.getLogger().b(TAG, "appId=[$appId] flushCheckRemote count=$count, uploadType=$uploadType,"
                + " dataType=$dataType enableUploadProcess=${AppContext.isEnableUploadProcess()}")
        try {
            val contentResolver = context!!.contentResolver
            val contentUri = TrackAuthority.getContentUri()
            val bundle = Bundle()
            bundle.putLong("appId", appId)
            bundle.putInt("num", count)
            bundle.putInt("uploadType", uploadType)
            bundle.putInt("dataType", dataType)
            contentResolver.call(contentUri, "flushCheck", null, bundle)
        } catch (e: Throwable) {
            ContextHolder.getLogger().b(TAG, "appId=[$appId] dataType=[$dataType]" + " flushCheckRemote: error=$e")
        }
    }

    /**
     * Asks the upload process for a complete flush, carrying only the appId.
     */
    private fun flushRemote(appId: Long) {
        ContextHolder.getLogger().b(TAG, "appId=[$appId] flushRemote")
        try {
            val contentResolver = context!!.contentResolver
            val contentUri = TrackAuthority.getContentUri()
            val bundle = Bundle()
            bundle.putLong("appId", appId)
            contentResolver.call(contentUri, "flush", null, bundle)
        } catch (e: Throwable) {
            ContextHolder.getLogger().b(TAG, "appId=[$appId] flushRemote: error=$e")
        }
    }

    /**
     * The bean travels as the string form of TrackBean.e(trackBean) under the key trackBean, for
     * the flushWithTrackBean method.
     */
    private fun flushTrackBeanRemote(appId: Long, trackBean: TrackBean) {
        ContextHolder.getLogger().b(TAG, "appId=[$appId] flushWithTrackBeanRemote trackBean=$trackBean" + " enableUploadProcess=${AppContext.isEnableUploadProcess()}")
        try {
            val contentResolver = context!!.contentResolver
            val contentUri = TrackAuthority.getContentUri()
            val bundle = Bundle()
            bundle.putLong("appId", appId)
            bundle.putString("trackBean", TrackBean.e(trackBean).toString())
            contentResolver.call(contentUri, "flushWithTrackBean", null, bundle)
        } catch (e: Throwable) {
            ContextHolder.getLogger().d(TAG, "appId=[$appId] trackBean=[$trackBean] flushWithTrackBeanRemote: error=$e")
        }
    }

    /**
     * Failures are logged under the UploadTaskStart tag instead of TAG.
     */
    private fun canUpload(): Boolean {
        val canUpload = AppContext.isUploadEnabled() && NetworkUtil.isNetworkConnected(AppContext.getContext()!!)
        if (!canUpload) {
            ContextHolder.getLogger().b("UploadTaskStart", "appId=[$mAppId], flush isCanUpload:$canUpload")
        }
        return canUpload
    }

    companion object {
        private const val TAG = "TrackUploadManager"
    }
}
