/*
 * Runs file downloads keyed by URL, with at most three active at once and later requests queued in
 * arrival order. startDownload either starts a per-URL DownloadExecutor or appends the request to
 * the waiting list. The onDownload* methods pass each event to the listeners bound to that URL.
 * Only onDownloadFailed and onDownloadSuccess go on to handleDownloadResult, which frees the URL's
 * slot and starts the first waiting request. Listeners are held weakly, so binding a screen or
 * callback does not keep it alive.
 */
package com.heytap.smarthome.iot.download

import android.text.TextUtils
import com.heytap.smarthome.iot.util.IotLogUtil
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

/**
 * The constructor is private, so the companion's instance is the only object and every list below
 * is shared by all callers.
 */
class DownloadManager private constructor() {
    private val TAG = "DownloadManager"
    /**
     * Caps the downloading list: once it holds 3 entries, new URLs go to the waiting list instead.
     */
    private val SYNCHRONOUS_DOWNLOAD_MAX = 3

    /**
     * Holds one executor per URL, reused for later requests on the same URL; access is guarded by
     * locking this map rather than the manager.
     */
    private val sExecutors: HashMap<String, DownloadExecutor> =
            HashMap<String, DownloadExecutor>()
    /**
     * Maps a URL to its weakly held listeners; a listener that has been collected reads back as
     * null and is skipped when events are sent.
     */
    private val mUrlListenersWeakListMap: MutableMap<String, CopyOnWriteArrayList<WeakReference<DownloadListener>>> =
            ConcurrentHashMap()
    private val mDownloadInfoWaitingList = CopyOnWriteArrayList<DownloadInfo>()
    /**
     * Holds the requests that count against the limit; an entry stays here until a failure or
     * success for its URL removes it.
     */
    private val mDownloadInfoDownloadingList = CopyOnWriteArrayList<DownloadInfo>()

    /**
     * Builds the request and hands it to the shared instance, which is this same object because of
     * the private constructor.
     */
    fun startDownload(downloadUrl: String, model: Long, fileName: String, filePath: String, md5: String) {
        val info = DownloadInfo(downloadUrl, model, fileName, filePath, md5)
        instance.startDownload(info)
    }

    /**
     * Synchronized with handleDownloadResult on the manager, so the check of list sizes and the
     * add below cannot interleave with a slot being freed.
     */
    @Synchronized
    fun startDownload(info: DownloadInfo) {
        IotLogUtil.d(TAG, "startDownload-info-url=${info.downloadUrl}  DownloadingList.size:${mDownloadInfoDownloadingList.size}")
        if (mDownloadInfoDownloadingList.size < SYNCHRONOUS_DOWNLOAD_MAX) {
            var isFound = false
            var executor: DownloadExecutor? = null
            var size = mDownloadInfoDownloadingList.size
            // If the URL is already downloading and its executor reports status 1 or 2, the
            // request is dropped; any other status leaves executor set, so that executor is
            // started again without adding a second list entry.
            for (i in 0 until size) {
                if (mDownloadInfoDownloadingList[i].downloadUrl.equals(info.downloadUrl)) {
                    executor = getOrMakeExecutor(info)
                    if (executor?.getStatus() == 2 || executor?.getStatus() == 1) {
                        isFound = true
                        break
                    }
                }
            }
            IotLogUtil.d(TAG, "startDownload isFound:$isFound  executor:$executor")
            if (!isFound && !TextUtils.isEmpty(info.downloadUrl)) {
                // A null executor here means the URL was not in the downloading list, so it takes
                // a new slot. For example, with 2 entries a third URL is added and makes the list
                // full.
                if (executor == null) {
                    mDownloadInfoDownloadingList.add(info)
                    executor = getOrMakeExecutor(info)
                }
                if (executor != null) {
                    executor?.startDownload()
                } else {
                    // Reports code -1 to the URL's listeners, and handleDownloadResult then clears
                    // the slot this request just took.
                    onDownloadFailed(info.downloadUrl, -1)
                }
            }
        } else {
            IotLogUtil.d(TAG, "startDownload WaitingList.size:${mDownloadInfoWaitingList.size}")
            var size = mDownloadInfoWaitingList.size
            var isFound = false
            // With the limit reached, a URL already waiting is not queued twice, and a blank URL
            // is never queued.
            for (i in 0 until size) {
                if (mDownloadInfoWaitingList[i].downloadUrl.equals(info.downloadUrl)) {
                    isFound = true
                    break
                }
            }
            IotLogUtil.d(TAG, "startDownload isFound:$isFound")
            if (!isFound && !TextUtils.isEmpty(info.downloadUrl)) {
                mDownloadInfoWaitingList.add(info)
            }
        }
    }

    /**
     * 从下载中列表移除该地址的任务，并启动等待列表中的第一个任务
     */
    @Synchronized
    private fun handleDownloadResult(downloadUrl: String?) {
        // Removes every entry with this URL. Stepping i back after removeAt makes the element that
        // shifted into slot i get checked too.
        var i = 0
        while (i < mDownloadInfoDownloadingList.size) {
            if (mDownloadInfoDownloadingList[i].downloadUrl.equals(downloadUrl)) {
                mDownloadInfoDownloadingList.removeAt(i)
                i--
            }
            i++
        }

        // A slot was just freed, so startDownload takes its under-limit branch for the head
        // request; the head is removed only after that call returns, keeping waiting order
        // first-in first-out.
        if (mDownloadInfoWaitingList.size > 0) {
            val readyInfo: DownloadInfo = mDownloadInfoWaitingList[0]
            startDownload(readyInfo)
            mDownloadInfoWaitingList.removeAt(0)
        }
    }

    /**
     * Adds listener to the URL's list unless an equal listener that is still alive is already
     * there, so binding twice gives one callback per event.
     */
    fun bind(info: DownloadInfo, listener: DownloadListener?) {
        IotLogUtil.d(TAG, "bind info:${info.downloadUrl}  listener:$listener")
        if (mUrlListenersWeakListMap.containsKey(info.downloadUrl)) {
            val list: CopyOnWriteArrayList<WeakReference<DownloadListener>> =
                    mUrlListenersWeakListMap[info.downloadUrl]!!
            for (i in 0 until list.size) {
                val downloadListenerWeakReference: WeakReference<DownloadListener> =
                        list[i]
                if ((downloadListenerWeakReference.get() != null) && (downloadListenerWeakReference.get() == listener)) {
                    return
                }
            }
            list.add(WeakReference(listener))
        } else {
            val list: CopyOnWriteArrayList<WeakReference<DownloadListener>> =
                    CopyOnWriteArrayList<WeakReference<DownloadListener>>()
            list.add(WeakReference(listener))
            // The first bind for a URL creates its list; later binds and the event methods reuse
            // it.
            mUrlListenersWeakListMap[info.downloadUrl!!] = list
        }
    }

    /**
     * Binds before starting, so the listener is already registered when the executor is started.
     */
    fun bindAndStartDownload(downloadUrl: String, model: Long, fileName: String, filePath: String, md5: String, listener: DownloadListener?) {
        val info = DownloadInfo(downloadUrl, model, fileName, filePath, md5)
        instance.bind(info, listener)
        instance.startDownload(info)
    }

    /**
     * Returns null when no executor has been made for this URL.
     */
    fun getExecutor(url: String?): DownloadExecutor? {
        synchronized(sExecutors) { return sExecutors.get(url) }
    }

    /**
     * Creates and stores an executor on first use of a URL, then returns the stored one. Checking
     * and storing under the map lock means two threads cannot create two executors for one URL.
     */
    fun getOrMakeExecutor(info: DownloadInfo): DownloadExecutor? {
        synchronized(sExecutors) {
            var executor: DownloadExecutor?
            if (!sExecutors.containsKey(info.downloadUrl)) {
                executor = DownloadExecutor(info)
                sExecutors.put(info.downloadUrl, executor!!)
            } else {
                executor = sExecutors.get(info.downloadUrl)
            }
            return executor
        }
    }

    /**
     * Notifies live listeners, then frees the slot and promotes a waiting request; the listener
     * list is kept, so a retry of the same URL still reaches them.
     */
    fun onDownloadFailed(downloadUrl: String?, code: Int) {
        IotLogUtil.d(TAG, "onDownloadFailed url:$downloadUrl  code:$code")
        if (mUrlListenersWeakListMap.containsKey(downloadUrl)) {
            val list: CopyOnWriteArrayList<WeakReference<DownloadListener>> =
                    mUrlListenersWeakListMap[downloadUrl]!!
            var size = list.size
            for (i in 0 until size) {
                val downloadListenerWeakReference: WeakReference<DownloadListener> =
                        list[i]
                val downloadListener: DownloadListener? = downloadListenerWeakReference.get()
                if (downloadListener != null) {
                    downloadListener.onDownloadFailed(code)
                }
            }
        }
        handleDownloadResult(downloadUrl)
    }

    /**
     * Only notifies listeners; the paused URL keeps its entry in the downloading list and so still
     * counts toward the limit of 3.
     */
    fun onDownloadPause(downloadUrl: String?) {
        IotLogUtil.d(TAG, "onDownloadPause url:$downloadUrl")
        if (mUrlListenersWeakListMap.containsKey(downloadUrl)) {
            val list: CopyOnWriteArrayList<WeakReference<DownloadListener>> =
                    mUrlListenersWeakListMap[downloadUrl]!!
            var size = list.size
            for (i in 0 until size) {
                val downloadListenerWeakReference: WeakReference<DownloadListener> =
                        list[i]
                val downloadListener: DownloadListener? = downloadListenerWeakReference.get()
                downloadListener?.onDownloadPause()
            }
        }
    }

    /**
     * A null progress is passed to listeners as 0.
     */
    fun onDownloadProgressChanged(downloadUrl: String?, progress: Int?) {
        IotLogUtil.d(TAG, "DownloadManager-onDownloadProgressChanged url:$downloadUrl  progress:$progress")
        if (mUrlListenersWeakListMap.containsKey(downloadUrl)) {
            val list: CopyOnWriteArrayList<WeakReference<DownloadListener>> =
                    mUrlListenersWeakListMap[downloadUrl]!!
            var size = list.size
            for (i in 0 until size) {
                val downloadListenerWeakReference: WeakReference<DownloadListener> =
                        list[i]
                val downloadListener: DownloadListener? = downloadListenerWeakReference.get()
                downloadListener?.onDownloadProgressChanged(progress ?: 0)
            }
        }
    }

    fun onDownloadStart(downloadUrl: String?) {
        IotLogUtil.d(TAG, "onDownloadStart url:$downloadUrl")
        if (mUrlListenersWeakListMap.containsKey(downloadUrl)) {
            val list: CopyOnWriteArrayList<WeakReference<DownloadListener>> =
                    mUrlListenersWeakListMap[downloadUrl]!!
            for (i in 0 until list.size) {
                val downloadListenerWeakReference: WeakReference<DownloadListener> =
                        list[i]
                val downloadListener: DownloadListener? = downloadListenerWeakReference.get()
                downloadListener?.onDownloadStart()
            }
        }
    }

    /**
     * Notifies listeners with the file path, then drops the URL's whole listener list before
     * freeing the slot, so a later download of that URL needs a new bind.
     */
    fun onDownloadSuccess(downloadUrl: String?, filePath: String?) {
        IotLogUtil.d(TAG, "DownloadManager-onDownloadSuccess url:$downloadUrl  file:$filePath")
        if (mUrlListenersWeakListMap.containsKey(downloadUrl)) {
            val list: CopyOnWriteArrayList<WeakReference<DownloadListener>> =
                    mUrlListenersWeakListMap[downloadUrl]!!
            for (i in 0 until list.size) {
                val downloadListenerWeakReference: WeakReference<DownloadListener> =
                        list[i]
                val downloadListener: DownloadListener? = downloadListenerWeakReference.get()
                downloadListener?.onDownloadSuccess(filePath)
            }
        }
        mUrlListenersWeakListMap.remove(downloadUrl)
        handleDownloadResult(downloadUrl)
    }

    /**
     * Makes an executor if none exists for the URL yet, then asks it to pause; the manager's lists
     * are not changed here.
     */
    fun pauseDownload(info: DownloadInfo) {
        IotLogUtil.d(TAG, "pauseDownload url:${info.downloadUrl}")
        val executor = getOrMakeExecutor(info)
        if (executor != null) {
            executor?.pauseDownload()
        }
    }

    /**
     * Removes every live reference equal to listener. Stepping i back after each removal keeps the
     * element that moved into slot i from being skipped.
     */
    fun unbind(info: DownloadInfo, listener: DownloadListener) {
        IotLogUtil.d(TAG, "unbind info:${info.downloadUrl}  listener:$listener")
        if (mUrlListenersWeakListMap.containsKey(info.downloadUrl)) {
            val list: CopyOnWriteArrayList<WeakReference<DownloadListener>> =
                    mUrlListenersWeakListMap[info.downloadUrl]!!
            var i = 0
            while (i < list.size) {
                val downloadListenerWeakReference: WeakReference<DownloadListener> =
                        list[i]
                if ((downloadListenerWeakReference.get() != null) && (downloadListenerWeakReference.get() == listener)) {
                    list.remove(downloadListenerWeakReference)
                    i--
                }
                i++
            }
        }
    }

    fun getTAG(): String {
        return TAG
    }

    companion object {
        /**
         * Creates the manager on first access, and the synchronized mode means concurrent first
         * calls still get a single instance.
         */
        val instance: DownloadManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DownloadManager() }
    }
}
