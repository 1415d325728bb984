/*
 * Downloads one file described by a DownloadInfo on a background coroutine, resuming from a
 * partial temp file when the server honours a byte range. A run reuses or resumes the temp file,
 * streams the response into it, checks its MD5 and un-gzips it into the final path. Each state
 * change goes through notifyMain, which records mStatus and forwards it to DownloadManager on the
 * main thread. The codes are 1 start, 2 progress, 3 pause, 4 success and 5 failure. startDownload
 * and pauseDownload share mStatus with the worker coroutine, which polls it between chunks to
 * stop.
 */
package com.heytap.smarthome.iot.download

import android.text.TextUtils
import com.heytap.smarthome.iot.net.HtNetManager
import com.heytap.smarthome.iot.util.FileUtil
import com.heytap.smarthome.iot.util.IotLogUtil
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 文件下载工具类
 */
class DownloadExecutor(info: DownloadInfo) {
    private val TAG: String = "DownloadExecutor"

    private val sExecutors: HashMap<String, DownloadExecutor> =
        HashMap<String, DownloadExecutor>()

    /**
     * Nullable copy of the constructor argument; the worker reads URL, path, length and MD5 from
     * it.
     */
    private var info: DownloadInfo? = info

    // 试图更新进度的大小
    private var lastDownloadedLength: Long = 0
    /**
     * Bytes already present in the temp file when the run began; sent as the start of the Range
     * header.
     */
    private var currentLength: Long = 0
    /**
     * Offset for the next write into the temp file; it advances by each chunk and is reset to 0 on
     * a 200 reply or an exception.
     */
    private var curFilePos: Long = 0
    /**
     * One percent of the expected length, e.g. 2,000,000 bytes gives 20,000.
     */
    private val mRefreshUnitLength: Long = (info.fileLength * 0.01f).toLong()
    private var downloadJob: Job? = null

    /**
     * 当前下载状态
     */
    @Volatile
    private var mStatus: Int = 0

    private var DEFAULT_DOWNLOADED_LENGTH: Long = 0

    /**
     * 预先检测已有的临时文件(可能是上次下载失败、取消或手动暂停下载后留下的)，
     * 如果有，就不需要再次下载这个文件(前提是这个文件已经下载完成)。
     * @param tempPath tempPath
     * @param length length
     * @param finalFile 原始的含有后缀的文件
     * @return 如果存在可用的已下载的文件，那么返回true
     */
    private fun preCheckTmpFile(
        tempPath: String,
        length: Long,
        md5: String?,
        finalFile: File
    ): Boolean {
        // The temp file is kept only when it is a regular file no longer than the expected length.
        // A shorter one is left for resuming. One of exactly that length is used only if its MD5
        // matches; otherwise it is deleted.
        val dest = File(tempPath)
        // 如果存在这个文件
        if (dest.exists()) {
            // 本地文件不能比目标文件大
            if (!dest.isFile || dest.length() > length) {
                dest.delete()
            } else if (dest.length() == length) {
                if (!TextUtils.isEmpty(md5) && md5 == FileUtil.generateMD5(dest.absolutePath)) {
                    // 存在相同文件，直接成功返回
                    try {
                        // Reuses a complete, verified archive without a network call: un-gzip,
                        // then move or copy the result to the final file. The return value reports
                        // whether the final file exists.
                        val unzipFile = FileUtil.unGZipFile(dest)
                        if (!unzipFile.renameTo(finalFile)) {
                            FileUtil.copyFileToDir(unzipFile, finalFile)
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    FileUtil.deleteFile(tempPath)
                    return finalFile.exists()
                } else {
                    dest.delete()
                }
            }
        }
        return false
    }

    /**
     * 清除内存保存的信息
     * @param tempPath tempPath
     */
    private fun prepareFile(tempPath: String) {
        // 恢复默认
        currentLength = 0
        // Both counters start from the existing temp file's size, so a 300,000-byte leftover makes
        // the request ask for "bytes=300000-".
        curFilePos = 0
        val dest = File(tempPath)
        if (dest.exists()) {
            currentLength = dest.length()
            curFilePos = currentLength
        } else {
            // With no temp file, only its parent directory is created here; RandomAccessFile
            // creates the file itself later.
            FileUtil.createDir(dest.parentFile)
        }
    }

    private fun isPause(): Boolean {
        // mStatus is volatile, so a pause set by pauseDownload on another thread is seen by the
        // read loop at its next chunk.
        return mStatus == 3
    }

    fun getStatus(): Int {
        synchronized(this) {
            return mStatus
        }
    }

    suspend fun handleDownloadResult(status: Int, finalFile: File) {
        // Always passes a length of 0, so it is used for the start, result and pause codes rather
        // than for progress.
        mStatus = status
        IotLogUtil.d(TAG, "CoroutineScope handleDownloadResult status:$status")
        notifyMain(status, finalFile.absolutePath, DEFAULT_DOWNLOADED_LENGTH)
    }

    suspend fun notifyMain(status: Int, finalFilePath: String, length: Long) {
        IotLogUtil.d(TAG, "notifyMain code:$status")
        // The status is recorded before switching to the main thread, so callers of getStatus see
        // it at once.
        synchronized(this) { this.mStatus = status }
        withContext(Dispatchers.Main) {
            when (status) {
                // 开始下载
                1 -> {
                    DownloadManager.instance.onDownloadStart(info?.downloadUrl)
                }

                // 下载成功
                4 -> {
                    DownloadManager.instance.onDownloadSuccess(info?.downloadUrl, finalFilePath)
                }

                // 下载失败
                5 -> {
                    DownloadManager.instance.onDownloadFailed(info?.downloadUrl, status)
                }

                // 暂停
                3 -> {
                    DownloadManager.instance.onDownloadPause(info?.downloadUrl)
                }

                // 下载进度
                2 -> if (info?.fileLength != 0L) {
                    // Percent is length*100/fileLength using integer division. For example,
                    // 500,000 of 2,000,000 bytes gives 25.
                    DownloadManager.instance.onDownloadProgressChanged(
                        info?.downloadUrl,
                        (length * 100 / (info?.fileLength ?: Long.MAX_VALUE)).toInt()
                    )
                }
            }
        }
    }

    fun pauseDownload() {
        synchronized(this) {
            // Only a started or running download can be paused. The worker notices status 3
            // between chunks, and its finally block reports the pause again.
            if (mStatus == 2 || mStatus == 1) {
                mStatus = 3
                DownloadManager.instance.onDownloadPause(info!!.downloadUrl)
            }
        }
    }

    fun startDownload() {
        synchronized(this) {
            // A call while the status is 1 or 2 does nothing. Otherwise any earlier job is
            // cancelled and a new one is launched in a fresh IO scope.
            if (mStatus != 2 && mStatus != 1) {
                downloadJob?.cancel()
                downloadJob = CoroutineScope(Dispatchers.IO).launch {
                    IotLogUtil.d(TAG, "CoroutineScope downloadJob status$mStatus")
                    val finalFilePath: String =
                        FileUtil.getFinalFilePath(info?.filePath, FileUtil.FILE_LANGUAGE_NAME)
                    val file = File(finalFilePath)
                    handleDownloadResult(1, file)
                    IotLogUtil.d(TAG, "CoroutineScope file:$file")
                    // The download lands in a ".zip" temp file next to the final path and is
                    // un-gzipped only after the MD5 check.
                    val tempFilePath = finalFilePath + ".zip"
                    val fileLength: Long = info!!.fileLength
                    val md5: String? = info!!.md5
                    // A complete, matching temp file from an earlier run finishes the job with
                    // status 4 and no request.
                    if (preCheckTmpFile(tempFilePath, fileLength, md5, file)) {
                        // 已有可用的文件，直接成功
                        handleDownloadResult(4, file)
                    } else {
                        prepareFile(tempFilePath)
                        if (isActive) {
                            var inStream: InputStream? = null
                            var raf: RandomAccessFile? = null
                            try {
                                val httpClient = HtNetManager.getHttpClientBuilder()
                                    .build()
                                val builder = HtNetManager.getRequestBuilder(true)
                                // Asks for the rest of the file from currentLength. A 206 reply
                                // appends at curFilePos, while a 200 reply resends everything.
                                builder.addHeader("RANGE", "bytes=$currentLength-")
                                builder.url(info!!.downloadUrl)
                                val okHttpRequest = builder.build()
                                val response = httpClient.newCall(okHttpRequest).execute()
                                // Pause or cancellation during the blocking request is checked
                                // before any byte is written; the response is then just closed.
                                if (isPause() || !isActive) {
                                    IotLogUtil.w(TAG, "CoroutineScope paused = true1")
                                    response.close()
                                } else {
                                    val code = response.code
                                    if (code == 200 || code == 206) {
                                        val localFile = File(tempFilePath)
                                        raf = RandomAccessFile(localFile, "rw")
                                        // A full 200 body restarts the file: the old content is
                                        // truncated and writing begins at offset 0.
                                        if (code == 200) {
                                            curFilePos = 0
                                            raf.setLength(0)
                                        }
                                        val buffer = ByteArray(8192)
                                        inStream = response.body?.byteStream()
                                        // The status moves to 2, so pauseDownload can interrupt
                                        // the read loop from here on.
                                        mStatus = 2
                                        var len = 0
                                        // Reads 8 KB chunks until end of stream; a missing body
                                        // gives null, which is treated as -1 and ends the loop.
                                        while (inStream?.read(buffer).also {
                                                len = it ?: -1
                                            } != -1) {
                                            // Returning from the launch block still runs the
                                            // finally block below, which closes the streams and
                                            // reports a pause when status is 3.
                                            if (!isActive) return@launch
                                            if (isPause()) {
                                                IotLogUtil.w(TAG, "CoroutineScope paused = true2")
                                                return@launch
                                            }
                                            //断点续传
                                            raf.seek(curFilePos)
                                            raf.write(buffer, 0, len)
                                            curFilePos += len
                                            // Progress is throttled to about every 100 KB written.
                                            // For example, with the last report at 0, the first
                                            // notify comes once curFilePos passes 102,400.
                                            if (curFilePos - lastDownloadedLength > 102400) {
                                                lastDownloadedLength = curFilePos
                                                notifyMain(
                                                    mStatus,
                                                    finalFilePath,
                                                    curFilePos
                                                )
                                            }
                                        }
                                        // The MD5 covers the whole temp file, including bytes kept
                                        // from an earlier run.
                                        val curMd5: String = FileUtil.generateMD5(localFile.absolutePath)
                                        val compare: String? = info?.md5
                                        IotLogUtil.d(TAG, "CoroutineScope md5=$compare,curMd5=$curMd5,url=${info?.downloadUrl}")
                                        // Success requires a non-empty expected MD5 that starts
                                        // with the computed one. On a mismatch the temp file is
                                        // deleted, so the next run starts from zero.
                                        if (TextUtils.isEmpty(compare) || !compare!!.startsWith(curMd5)) {
                                            localFile.delete()
                                            IotLogUtil.d(TAG, "CoroutineScope md5 fail")
                                            handleDownloadResult(5, file)
                                        } else {
                                            run {
                                                // The un-gzipped output is moved onto the final
                                                // file, or copied when the move fails. The temp
                                                // archive is deleted only after one of them
                                                // succeeds.
                                                val unzipFile = FileUtil.unGZipFile(localFile)
                                                val renameTo: Boolean =
                                                    unzipFile.renameTo(file)
                                                IotLogUtil.d(
                                                    TAG, "CoroutineScope-unGZipFile-renameTo:" + renameTo +
                                                            "  content" + (if (file.exists()) FileUtil.readInputStream(FileInputStream(file)) else "")
                                                )
                                                if (!renameTo) {
                                                    val copySuccess: Boolean =
                                                        FileUtil.copyFileToDir(unzipFile, file)
                                                    if (copySuccess) {
                                                        localFile.delete()
                                                    }
                                                } else {
                                                    localFile.delete()
                                                }
                                            }
                                            IotLogUtil.d(TAG, "CoroutineScope-onDownloadSuccess-over file:" + file.absoluteFile)
                                            handleDownloadResult(4, file)
                                        }
                                    } else {
                                        // Any status other than 200 or 206 is reported as a pause
                                        // (3), not as a failure.
                                        IotLogUtil.e(TAG, "CoroutineScope responseCode=$code")
                                        response.close()
                                        handleDownloadResult(3, file)
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                // Resetting the counters leaves the next request's offset to
                                // prepareFile, which recomputes it from the temp file's size.
                                currentLength = 0
                                curFilePos = 0
                                IotLogUtil.e(TAG, "CoroutineScope exception=$e")
                                handleDownloadResult(5, file)
                            } finally {
                                try {
                                    inStream?.close()
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }
                                try {
                                    raf?.close()
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }
                                // Covers pauses that end the read loop early, so the pause reaches
                                // DownloadManager from the worker as well.
                                if (isPause()) {
                                    handleDownloadResult(3, file)
                                }
                            }
                        }
                    }
                }
                // Set right after launching, inside the lock, so a second startDownload call
                // before the worker reports is ignored.
                mStatus = 1
            }
        }
    }
}
