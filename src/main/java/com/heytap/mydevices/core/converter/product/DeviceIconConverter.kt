/*
 * Maps a Device to a locally cached icon file and hands it out as a FileProvider content URI or a
 * decoded Bitmap. getIconFile turns the device into a CacheKey and checks the in-memory fileCache.
 * On a miss it calls loadIconFile, which reuses a file already in the cache directory or fetches
 * one with saveDeviceIcon from an http URL, a content URI or an app resource. Removal is deferred:
 * onIconRemove queues the id and starts a 5-second task that deletes that id's files unless
 * onIconAdd has dequeued it first. A FileObserver on the cache directory reports the directory's
 * deletion to the listener set in observeCacheDirDeleted.
 */
package com.heytap.mydevices.core.converter.product

import android.content.Context
import android.graphics.Bitmap
import android.os.FileObserver
import androidx.core.content.FileProvider
import app.core.AddressMasker
import app.core.AppLogger
import app.core.CachePathProvider
import app.core.Device
import app.core.DeviceIconConverterApi
import app.core.ShaUtils
import app.core.FileUtils
import app.core.UriBitmapUtils
import com.oplus.mydevices.domain.entities.device.DeviceType
import java.io.File
import java.io.FileFilter
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class DeviceIconConverter(
    private val context: Context,
    private val path: CachePathProvider,
    private val dispatcher: CoroutineDispatcher
) : DeviceIconConverterApi {

    /**
     * Identifies a cached icon by the hashed iconId plus the hashed picture URL. It has no equals
     * or hashCode, so the maps and locks below compare instances, and getIconKey is what keeps one
     * instance per keyString.
     */
    private class CacheKey(
        private val iconId: String,
        private val rawPictureUrl: String?
    ) {
        val hashedIconId: String
            get() = ShaUtils.sha256Hex(iconId)

        /**
         * Blank and null URLs both give null, so a missing URL and an empty URL produce the same
         * key.
         */
        val normalizedUrl: String?
            get() = rawPictureUrl
                ?.takeIf { it.isNotBlank() }
                ?.let(ShaUtils::sha256Hex)

        /**
         * Also used as the file name on disk. joinToString writes a null URL part as "null", so a
         * device with no URL maps to "<hashedIconId>_null". hashedIconId always leads, which is
         * what createKeyFileFilter matches on.
         */
        val keyString: String
            get() = listOf(hashedIconId, normalizedUrl).joinToString("_")
    }

    /**
     * Memory cache from the interned key instance to its file. An entry is used only while its
     * file still exists.
     */
    private val fileCache = ConcurrentHashMap<CacheKey, File>()

    /**
     * Interns CacheKey instances by keyString so that fileCache lookups and synchronized(key) see
     * the same object for equal devices. Entries are never removed.
     */
    private val keyCache = ConcurrentHashMap<String, CacheKey>()

    /**
     * 待删除的图标ID列表
     */
    private val removedIconIds = CopyOnWriteArrayList<String>()

    /**
     * 监听缓存目录结构变化
     */
    private val watchingStarted = AtomicBoolean(false)
    /**
     * Replaced on each observeCacheDirDeleted call, so only the latest callback runs.
     */
    private var onDeletedListener: (() -> Unit)? = null
    /**
     * Built on first use, which also creates the cache directory if it is missing. It watches only
     * the directory's own deletion.
     */
    private val dirObserver by lazy { createDirObserver(getIconDirectory()) }

    /**
     * Nothing is deleted now; the queued id is checked again after the delay in startDelayTask.
     */
    override fun onIconRemove(iconId: String) {
        AppLogger.i(TAG, "onIconRemove iconId=$iconId")
        removedIconIds.add(iconId)
        startDelayTask(iconId)
    }

    override fun onIconAdd(iconId: String) {
        AppLogger.d(TAG, "onIconAdd: iconId=$iconId")
        // 如果列表里存在该iconId，则要把该iconId移除，防止被误删
        if (removedIconIds.contains(iconId)) {
            AppLogger.d(TAG, "removeList contain this iconId=$iconId")
            // Removes every occurrence, because repeated onIconRemove calls can queue the same id
            // more than once. A pending delayed task then finds the id gone and keeps the cache.
            removedIconIds.removeAll(setOf(iconId))
        }
    }

    override fun getIconUri(device: Device): String {
        val rawIconUrl = device.rawDevicePictureUrl ?: ""
        val iconId = device.deviceIconId
        AppLogger.d(TAG, "convertIconUri")
        // 如果iconId为空，直接使用原始url
        if (iconId.isBlank()) {
            AppLogger.d(TAG, "getIconUri: $rawIconUrl icon id is blank")
            return rawIconUrl
        }
        // Any failure to get a file, including an exception caught in getIconFile, falls back to
        // the raw URL, or to an empty string when that is null.
        return getIconFile(device)?.let {
            getFileUri(it).also { iconUri -> AppLogger.i(TAG, "getIconUri, iconUri: $iconUri") }
        } ?: rawIconUrl
    }

    override fun getDeviceBitmapIcon(device: Device, defaultIconId: Int): Bitmap? {
        AppLogger.d(TAG, "getDeviceBitmapIcon")
        // 获取图标文件
        val iconFile = getIconFile(device)
        if (iconFile != null) {
            var resultIcon = UriBitmapUtils.fileToBitmap(context, iconFile, defaultIconId)
            // 解码失败时重新加载图标文件
            if (resultIcon == null) {
                // A file that cannot be decoded is deleted so that loadIconFile sees it as missing
                // and fetches it again. The second decode result is returned as is and may be
                // null.
                iconFile.delete()
                resultIcon = loadIconFile(getIconKey(device), device)?.let {
                    UriBitmapUtils.fileToBitmap(context, it, defaultIconId)
                }
            }
            return resultIcon
        }
        return null
    }

    override fun getIconFile(device: Device): File? {
        return try {
            // The per-key lock serializes lookups for the same icon while other icons proceed. The
            // return inside the inline let and synchronized blocks exits getIconFile directly.
            getIconKey(device).let { key ->
                synchronized(key) {
                    val iconFile = fileCache[key]
                    // A file deleted from disk behind the cache, for example by removeIconCache or
                    // a cleared directory, is treated like a cache miss.
                    if (iconFile == null || !iconFile.exists()) {
                        return loadIconFile(key, device)
                    }
                    AppLogger.d(TAG, "getIconFile $iconFile from memory cache")
                    // 返回图标文件
                    iconFile
                }
            }
        } catch (ex: Exception) {
            // Any exception while resolving, loading or saving yields null.
            AppLogger.e(TAG, "getIconFile error.", ex)
            AppLogger.error(TAG, "getIconFile failed.")
            null
        }
    }

    override fun observeCacheDirDeleted(onDeleted: () -> Unit) {
        onDeletedListener = onDeleted
        // getAndSet makes startWatching run only once, even when this is called repeatedly or from
        // several threads.
        if (!watchingStarted.getAndSet(true)) {
            AppLogger.d(TAG, "observeCacheDirDeleted: start observer")
            dirObserver.startWatching()
        }
    }

    /**
     * The file must lie under a path configured for this provider authority; otherwise
     * FileProvider throws.
     */
    fun getFileUri(file: File): String {
        return FileProvider.getUriForFile(
            context, "com.oplus.mydevices.fileprovider", file
        ).toString()
    }

    fun getDirFileObserver(): FileObserver {
        return dirObserver
    }

    /**
     * 从磁盘缓存加载图标文件，不存在时重新保存
     * @param key 图标key
     * @param device 设备信息
     * @return 图标文件，保存失败时为null
     */
    private fun loadIconFile(key: CacheKey, device: Device): File? {
        // Locking on the converter serializes all disk loads and downloads, including the retry
        // sleeps in saveDeviceIcon. getIconKey locks the same monitor.
        synchronized(this) {
            val iconFile = getIconFileFromDisk(key)
            if (!iconFile.exists()) {
                // Only URL-less keys fall back to another file with the same iconId prefix, for
                // example one saved earlier as <hashedIconId>_<urlHash>. Keys that carry a URL
                // need their exact file.
                if (key.normalizedUrl.isNullOrBlank()) {
                    // 处理key匹配但文件名不匹配的情况
                    val fileByKey = getIconFileByKey(key)
                    // 找到同iconId版本的图标
                    if (fileByKey != null && fileByKey.exists()) {
                        AppLogger.d(TAG, "getIconFile: get icon by iconId=${device.deviceIconId}")
                        fileCache[key] = fileByKey
                        return fileByKey
                    }
                }
                // 重新保存文件
                val savedFile = saveDeviceIcon(device, key)
                if (savedFile.exists()) {
                    fileCache[key] = savedFile
                    AppLogger.d(TAG, "getIconFile $savedFile from remote")
                    return savedFile
                }
                return null
            }
            // 磁盘已有图标文件，直接使用
            fileCache[key] = iconFile
            AppLogger.d(TAG, "getIconFile $iconFile from disk cache")
            return iconFile
        }
    }

    private fun getIconDirectory(): File {
        AppLogger.d(TAG, "getIconFileDirectory")
        // mkdir creates only the last path level, so the parent directory must already exist.
        return File(path.getCachePath()).apply {
            if (!exists()) {
                mkdir()
            }
        }
    }

    private fun getIconFileFromDisk(key: CacheKey): File {
        val dirPath: String = path.getCachePath()
        AppLogger.d(TAG, "getIconFileFromDisk path = $dirPath")

        // Called for its side effect of creating the directory before the File is built.
        getIconDirectory()
        return File(dirPath, key.keyString)
    }

    private fun getIconFileByKey(key: CacheKey): File? {
        val iconParent: File = getIconDirectory()
        // Returns the first match in listFiles order, which is unspecified, or null when the
        // directory cannot be listed.
        return iconParent.listFiles(createKeyFileFilter(key))?.firstOrNull()
    }

    @Synchronized
    private fun getIconKey(device: Device): CacheKey {
        AppLogger.d(TAG, "getIconFileKey")
        val cacheKey = CacheKey(device.deviceIconId, device.rawDevicePictureUrl)
        // getOrPut under the lock returns the instance stored first for this keyString and drops
        // the new one.
        return keyCache.getOrPut(cacheKey.keyString) { cacheKey }
    }

    private fun createKeyFileFilter(key: CacheKey) = FileFilter {
        // A prefix match, so every file of one iconId matches regardless of its URL part.
        it?.name?.startsWith(key.hashedIconId) ?: false
    }

    private fun createDirObserver(directory: File) = object : FileObserver(directory, FileObserver.DELETE_SELF) {
        override fun onEvent(event: Int, path: String?) {
            AppLogger.d(TAG, "onEvent: event=$event, path=$path")
            if (event == FileObserver.DELETE_SELF) {
                // If the observer was started through getDirFileObserver before any listener was
                // set, the event is only logged.
                onDeletedListener?.invoke()
            }
        }
    }

    /**
     * 移除图标缓存任务
     * @param iconId 图标id
     */
    private fun removeIconCache(iconId: String) {
        AppLogger.d(TAG, "removeIconCacheTask: iconId=$iconId")
        // A key with no URL has the same hashedIconId as every key for this icon, and it serves as
        // the prefix filter below.
        val key = CacheKey(iconId, null)
        val id = key.hashedIconId
        // Finds only keys interned so far by getIconKey. The directory sweep below also covers
        // files that have no interned key.
        val sameIdKeys = keyCache.values.filter { it.hashedIconId == id }
        try {
            // 删除相同iconId的图标及内存缓存
            for (sameIdKey in sameIdKeys) {
                // Taking the key lock keeps this removal from interleaving with a getIconFile that
                // holds the same key.
                synchronized(sameIdKey) {
                    fileCache.remove(sameIdKey)
                    getIconFileFromDisk(sameIdKey).delete()
                }
            }
            // 清理缓存目录中同iconId的文件
            getIconDirectory().listFiles(createKeyFileFilter(key))?.forEach { it.delete() }
        } catch (ex: Exception) {
            AppLogger.e(TAG, "removeIconCache error ", ex)
        }
    }

    /**
     * 保存资源文件到本地
     * @param iconResId     资源id
     * @param packageName   包名
     * @param file          本地存储目标文件
     * @return true:已保存资源文件，false:未保存资源文件
     */
    private fun saveAppResourceIcon(iconResId: Int, packageName: String, file: File): Boolean {
        AppLogger.d(TAG, "saveAssetsFile2LocalFile, pkg = $packageName")
        // Callers here pass only positive ids; -1 is rejected as a no-resource marker.
        if (iconResId == -1) {
            AppLogger.i(TAG, "icon res id -1, no file found")
            return false
        }
        if (packageName.isBlank()) {
            AppLogger.i(TAG, "package name is null")
            return false
        }
        var copySuccess = false
        var inputStream: InputStream? = null
        try {
            val resources =
                context.packageManager.getResourcesForApplication(
                    packageName
                )
            // Reads the resource bytes from the named package's resources, and
            // FileUtils.copyToFile writes them to the target path.
            inputStream = resources.openRawResource(iconResId)
            FileUtils.copyToFile(inputStream, file.absolutePath)
            copySuccess = true
        } catch (ex: Exception) {
            AppLogger.e(TAG, "saveAssetsFile2LocalFile: $packageName", ex)
        } finally {
            // A close failure is logged but does not change the result, since the copy has already
            // finished.
            try {
                inputStream?.close()
            } catch (ex: IOException) {
                AppLogger.e(TAG, "saveAssetsFile2LocalFile: $packageName", ex)
            }
        }
        if (copySuccess) {
            return true
        }
        AppLogger.w(TAG, "saveAssetsFile2LocalFile return false, pkg = $packageName")
        return false
    }

    /**
     * 保存设备icon
     * @param device 设备信息
     * @param key 图标key
     * @return 图标文件
     */
    private fun saveDeviceIcon(device: Device, key: CacheKey): File {
        AppLogger.d(TAG, "saveDeviceIcon")
        // Holds the branch outcome only for the final log; the return value is always the file.
        var result: Any? = null
        val file = getIconFileFromDisk(key)
        val rawIcon = device.rawDevicePictureUrl
        // Branches on the URL form. Http URLs are copied from a downloaded file, content URIs are
        // read through their provider, and anything else falls back to the app resource in
        // deviceCardData.
        if (UriBitmapUtils.isHttpUrl(rawIcon)) {
            result = rawIcon?.let { saveHttpUriToLocalFile(it, file) }
        } else if (UriBitmapUtils.isContentUri(rawIcon)) {
            AppLogger.d(TAG, "saveDeviceIcon rawIcon $rawIcon")
            // For Bluetooth devices whose URI names one of these three default pictures,
            // saveProviderUriToFileDelay is called with 5, 200 and the device's secondaryType.
            if ((device.deviceType == DeviceType.BTDEVICE) && (rawIcon
                    ?.contains("IMG_bt_headset_homepage_gradient.png") == true
                        || rawIcon?.contains("IMG_bt_a2dp_homepage.png") == true
                        || rawIcon?.contains("IMG_bt_car_homepage.png") == true)
            ) {
                // 蓝牙设备默认图标
                result = rawIcon?.let {
                    UriBitmapUtils.saveProviderUriToFileDelay(
                        it, context, file, 5, 200, device.secondaryType
                    )
                }
            } else {
                // 最多尝试5次，每次间隔200ms
                var count = 0
                var success = false
                // Stops at the first success or after 5 attempts. The 200 ms sleep follows every
                // attempt, so the worst case blocks about 1 s plus call time while holding the
                // loadIconFile lock.
                while (count < 5 && !success) {
                    success = rawIcon?.let {
                        UriBitmapUtils.saveProviderUriToFile(it, context, file) } ?: false
                    count++
                    Thread.sleep(200L)
                }
                if (!success) {
                    AppLogger.w(
                        TAG,
                        "save DeviceIcon failed, rawIcon = " + AddressMasker.mask(rawIcon) + ", file = " + file.path + ", retryCount = " + count
                    )
                }
                result = success
            }
        } else {
            val cardData = device.deviceCardData
            result = cardData?.deviceIcon
            AppLogger.i(
                TAG,
                "saveDeviceIcon cardData = $cardData, cardData.deviceIcon = $result"
            )
            // Only a positive deviceIcon is tried as a resource id.
            result = if (((cardData != null) && (cardData.deviceIcon > 0))) {
                saveAppResourceIcon(
                    cardData.deviceIcon,
                    device.deviceAppPackage,
                    file
                )
            } else {
                AppLogger.i(TAG, "saveDeviceIcon no icon")
                false
            }
        }
        // Cleared on every path, whether or not an icon was saved.
        device.setIsSeedingCardDataIcon(false)
        AppLogger.d(TAG, "saveDeviceIcon res = $result")
        return file
    }

    /**
     * 保存http/https连接icon到本地
     *
     * @param iconUrl     icon连接
     * @param iconFileDest icon本地保存文件
     * @return 保存结果
     */
    private fun saveHttpUriToLocalFile(iconUrl: String, iconFileDest: File): Boolean {
        AppLogger.d(TAG, "saveHttpUri2LocalFile")
        val iconFileSrc = UriBitmapUtils.transformIconUrlToFile(iconUrl, context)
        if (iconFileSrc != null) {
            // copyTo does not overwrite by default and throws if the target exists; the exception
            // propagates to the caller.
            iconFileSrc.copyTo(iconFileDest)
            return true
        }
        AppLogger.w(TAG, "saveHttpUri2LocalFile return false, uri = $iconUrl")
        return false
    }

    /**
     * 启动延时任务
     * @param iconId 图标id
     */
    private fun startDelayTask(iconId: String) {
        // Each call starts its own scope and coroutine, so repeated removals of one id run
        // separate timers.
        CoroutineScope(dispatcher).launch {
            AppLogger.d(TAG, "startDelayTask iconId=$iconId")
            val job = async { delay(5000) }
            job.await()
            // 延时后仍在待删除列表中，则清理缓存
            if (removedIconIds.contains(iconId)) {
                removeIconCache(iconId)
                removedIconIds.remove(iconId)
            }
        }
    }

    companion object {
        private const val TAG = "DeviceIconConverter"
    }
}
