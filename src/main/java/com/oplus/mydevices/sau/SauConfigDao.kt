package com.oplus.mydevices.sau

import org.koin.core.component.KoinComponent
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.DevicePropUtils
import com.heytap.smarthome.iot.api.platform.bean.WhiteListBean
import com.heytap.smarthome.iot.api.platform.inter.BaseIoTCallback
import app.core.SauUpdateListener
import app.core.Logger2
import app.core.PermissionUtils
import app.core.BusinessSauUpdateManager
import app.core.SharedPreferenceManager
import app.core.ZipUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SauConfigDao(
    private val sauApi: BusinessSauUpdateManager,
    private val ioScope: CoroutineScope
) : KoinComponent {

    // 缓存数据
    private val whiteListCache = ConcurrentHashMap<String, List<WhiteListBean>>()
    private val mapCache = ConcurrentHashMap<String, Map<String, String>>()
    /**
     * requestMutex guards the cache checks and lastFetchTime. parseMutex serialises preference
     * reads.
     */
    private val requestMutex = Mutex()
    private val parseMutex = Mutex()
    /**
     * Holds the update in flight, or null when idle.
     */
    private val currentRequest = AtomicReference<Deferred<Unit>?>(null)

    private var lastFetchTime = 0L
    private val errorCode = -1

    fun getStringAsListWhiteBean(key: String, callback: BaseIoTCallback<List<WhiteListBean>>) {
        ioScope.launch {
            requestConfig(key, whiteListCache, ::parseWhiteList, callback)
        }
    }

    fun getStringAsMap(key: String, callbackFactory: () -> BaseIoTCallback<Map<String, String>>) {
        ioScope.launch {
            // The factory is called inside the coroutine, once per request.
            requestConfig(key, mapCache, ::parseJsonToMap, callbackFactory())
        }
    }


    // 通用请求方法
    private suspend fun <T> requestConfig(
        key: String,
        cache: ConcurrentHashMap<String, T>,
        parser: (String) -> T,
        callback: BaseIoTCallback<T>,
    ) {
        // 检查缓存
        requestMutex.withLock {
            // The whole cache expires at once, one hour after the last main-user refresh.
            // lastFetchTime is only advanced on the main-user path.
            if (System.currentTimeMillis() - lastFetchTime > CACHE_TIMEOUT) cache.clear()
            cache[key]?.let {
                callback.onSuccess(it)
                // Returns from requestConfig, not just the lambda, because withLock is inline. The
                // callback runs while requestMutex is held.
                return
            }
        }

        // 非主用户直接读取
        if (!DevicePropUtils.isSystemMainUser()) {
            fetchAndParse(key, cache, parser, callback)
            return
        }

        // 主用户触发更新
        requestMutex.withLock {
            lastFetchTime = System.currentTimeMillis()
        }
        // Concurrent main-user callers share one in-flight update. The async body clears
        // currentRequest in its finally block, so the next refresh starts a new one.
        val request = requestMutex.withLock {
            currentRequest.get() ?: createNewRequest().also { currentRequest.set(it); it.start() }
        }
        checkNotNull(request) { "Invariant violated: request should not be null".also { Logger2.e(TAG, it) } }

        // 等待更新完成
        try {
            withTimeout(REQUEST_TIMEOUT) { request.await() }
        } catch (e: TimeoutCancellationException) {
            Logger2.w(TAG, "Request timeout after $REQUEST_TIMEOUT ms")
            // Clearing lets the next caller start a new update. The abandoned one may still finish
            // and only clears the reference if it is still the stored one.
            currentRequest.compareAndSet(request, null)
            callback.onError(errorCode, "Request timeout")
            return
        }
        // This runs once the update finishes, whether it loaded a file or not, and reads whatever
        // values are stored.
        fetchAndParse(key, cache, parser, callback)
    }

    // 解析并缓存数据
    private suspend fun <T> fetchAndParse(
        key: String,
        cache: ConcurrentHashMap<String, T>,
        parser: (String) -> T,
        callback: BaseIoTCallback<T>,
    ) {
        Logger2.i(TAG, "fetchAndParse key: $key")
        val value: String? = parseMutex.withLock { readConfigValue(key) }
        if (value.isNullOrBlank()) {
            callback.onError(errorCode, "error")
            return
        }
        val parsed = try {
            parser(value)
        } catch (e: JSONException) {
            Logger2.forest.error(TAG, "Invalid stored value for key: $key", e)
            callback.onError(errorCode, "error")
            return
        }
        requestMutex.withLock { cache[key] = parsed }
        callback.onSuccess(parsed)
    }

    private fun createNewRequest() = ioScope.async(start = CoroutineStart.LAZY) {
        try {
            val deferred = CompletableDeferred<Unit>()
            sauApi.checkUpdate(object : SauUpdateListener {
                override fun onStart() {
                    try {
                        // With retry on, initConfig can sleep for up to 30 × 1000 ms = 30 s in
                        // waitForResourceFile. That is longer than REQUEST_TIMEOUT (15 s), so the
                        // timeouts here and in requestConfig can fire before loading ends.
                        initConfig(true)
                    } catch (e: RuntimeException) {
                        Logger2.forest.error(TAG, "init failed in onUpdateFinish", e)
                    } finally {
                        // Completing in finally releases waiters even when initConfig throws.
                        deferred.complete(Unit)
                    }
                }

                override fun onStop() {
                    // Stopping releases waiters without loading anything.
                    deferred.complete(Unit)
                }
            })
            withTimeout(REQUEST_TIMEOUT) { deferred.await() }
        } catch (e: TimeoutCancellationException) {
            Logger2.w(TAG, "Inner request timeout")
        } finally {
            currentRequest.compareAndSet(coroutineContext[Job] as? Deferred<Unit>, null)
        }
    }

    private fun initConfig(processSAUResult: Boolean): Boolean {
        if (!PermissionUtils.hasOppoComponentSafePermission()) {
            Logger2.i(TAG, "SAU read permission not granted.")
            return false
        }
        val versionValue = SharedPreferenceManager.getInt(BaseApplication.context, SP_NAME_CONFIG, KEY_CONFIG_VERSION, CONFIG_VERSION_INITIAL)
        if (waitForResourceFile(processSAUResult)) {
            loadConfigFile()
        } else if (versionValue == CONFIG_VERSION_INITIAL) {
            importBundledConfig()
        }
        return true
    }

    private fun importBundledConfig() {
        val context = BaseApplication.context
        // The timestamp gives each import its own extraction directory.
        val tempDir = File(context.cacheDir, "temp_config_${System.currentTimeMillis()}")
        if (!ZipUtils.unzipFromAssets(context, BUNDLED_CONFIG_ARCHIVE, tempDir)) {
            return
        }
        val extractedConfig = findConfigFile(tempDir)
        if (extractedConfig == null) {
            Logger2.w(TAG, "Extracted $CONFIG_JSON_FILE_NAME not found in $tempDir")
            return
        }
        loadConfigFile(extractedConfig)
        // Deleted only after loading, because loadConfigFile reads from inside tempDir.
        ZipUtils.deleteRecursively(tempDir)
    }

    /**
     * walk() is top-down and the first match wins. Any name ending in config.json, in any letter
     * case, matches.
     */
    private fun findConfigFile(root: File): File? = root.walk().filter {
        it.isFile && it.name.endsWith(CONFIG_JSON_FILE_NAME, ignoreCase = true)
    }.firstOrNull()

    /**
     * Waits for the resource file to be available.
     *
     * If the file is absent and [retry] is false, it returns false at once. Otherwise this method
     * periodically checks the existence of the resource file for a specified number of retries.
     * If the file is found within the retry attempts, it returns true. Otherwise, it returns false.
     */
    private fun waitForResourceFile(retry: Boolean): Boolean {
        // 1. Check if the file exists at the initial path
        if (!File(FILE_PATH).exists() && !retry) {
            Logger2.i(TAG, "SAU resource file not found at path: $FILE_PATH")
            return false
        }

        // 2. Periodically check for the file with a specified number of retries
        var retries = 0
        // The loop runs whenever the check above does not return, including when the file already
        // exists. A present file is reported only after the first 1000 ms sleep. An absent one is
        // given up after 30 sleeps, about 30 s.
        while (retries < WAIT_FOR_RESOURCE_FILE_RETRY) {
            try {
                Thread.sleep(WAIT_FOR_RESOURCE_FILE_SLEEP_TIME)
                retries++
                // 3. If the file is found, return true
                if (File(FILE_PATH).exists()) {
                    Logger2.i(TAG, "SAU resource file found after $retries retries at path: $FILE_PATH")
                    return true
                }
                Logger2.d(TAG, "Retry $retries: SAU resource file not found yet")
            } catch (e: InterruptedException) {
                // 4. If interrupted, log the error and set the interrupted flag
                Logger2.forest.error(TAG, "Thread interrupted while waiting for SAU resource file", e)
                // Restores the interrupt flag for code further up the stack.
                Thread.currentThread().interrupt()
                break
            }
        }

        // 5. If not found, return false
        Logger2.d(TAG, "Retry $retries: SAU resource file not found timeout")
        return false
    }

    /**
     * Reads a JSON file and returns a JSONObject.
     *
     * This function tries to open the file at the given path and read its content as a JSONObject.
     * If any exception occurs during the operation (e.g., file not found, I/O exception, or invalid JSON),
     * it catches the exception, logs the error, and returns a new empty JSONObject.
     *
     * @param path The JSON file to be read.
     * @return The JSONObject read from the file, or a new empty JSONObject if an exception occurs.
     */
    private fun readJsonFile(path: File): JSONObject {
        Logger2.i(TAG, "Reading JSON file from path: ${path.absolutePath}")
        return try {
            // Try to open the file at the given path and read its content as a JSONObject
            FileInputStream(path).use { fis ->
                InputStreamReader(fis, StandardCharsets.UTF_8).use { isr ->
                    BufferedReader(isr).use { br ->
                        val stringBuilder = StringBuilder()
                        // readLine drops line terminators, so lines are joined without breaks.
                        // JSON does not need them between tokens.
                        while (true) {
                            val line = br.readLine() ?: break
                            stringBuilder.append(line)
                        }
                        JSONObject(stringBuilder.toString())
                    }
                }
            }
        } catch (e: FileNotFoundException) {
            Logger2.forest.error(TAG, "File not found at path: ${path.absolutePath}", e)
            // An empty object yields version 0 and no keys, so loadConfigFile writes nothing.
            JSONObject()
        } catch (e: IOException) {
            Logger2.forest.error(TAG, "IO exception occurred : ${path.absolutePath}", e)
            JSONObject()
        } catch (e: JSONException) {
            Logger2.forest.error(TAG, "Invalid JSON format in file from path: ${path.absolutePath}", e)
            JSONObject()
        }
    }

    /**
     * Loads the configuration file from the specified path or the default path if none is provided.
     * If the file exists, it reads the version from the file and updates the app configuration if necessary.
     */
    private fun loadConfigFile(configFile: File? = null) {
        val path: File = configFile ?: File(FILE_PATH)

        // 1. Check if the config file exists
        if (!path.exists()) {
            Logger2.i(TAG, "Config file not found at path: ${path.absolutePath}")
            return
        }

        // 2. Read the JSON file at the given path
        val jsonObject = readJsonFile(path)
        // A file without a version reads as 0, which still beats CONFIG_VERSION_INITIAL (-1).
        // KEY_CONFIG_VERSION and JSON_VERSION_KEY are both "version", so the loop below stores the
        // file's own version as an Int, and that is how the stored version advances.
        val version = jsonObject.optInt(JSON_VERSION_KEY, 0)

        // 3. Get the application context
        val context = BaseApplication.context

        // 4. Get the current version of the app configuration
        val currentVersion = SharedPreferenceManager.getInt(context, SP_NAME_CONFIG, KEY_CONFIG_VERSION, CONFIG_VERSION_INITIAL)

        // 5. Check if a new version of the configuration is available
        if (version > currentVersion) {
            Logger2.i(TAG, "Newer version of config found. Updating from version $currentVersion to $version.")
            // 6. Iterate over the keys in the JSON object
            jsonObject.keys().forEach { key ->
                Logger2.i(TAG, "Updating key: $key")
                // Values of any other type, such as JSONObject.NULL, are only logged and not
                // stored.
                when (val value = jsonObject.get(key)) {
                    // 7. Update the app configuration based on the type of the value
                    is Int -> SharedPreferenceManager.putInt(context, SP_NAME_CONFIG, key, value)
                    is String -> SharedPreferenceManager.putString(context, SP_NAME_CONFIG, key, value)
                    is Boolean -> SharedPreferenceManager.putBoolean(context, SP_NAME_CONFIG, key, value)
                    is Float -> SharedPreferenceManager.putFloat(context, SP_NAME_CONFIG, key, value)
                    is Long -> SharedPreferenceManager.putLong(context, SP_NAME_CONFIG, key, value)
                    is JSONObject -> SharedPreferenceManager.putString(context, SP_NAME_CONFIG, key, value.toString())
                    is JSONArray -> SharedPreferenceManager.putString(context, SP_NAME_CONFIG, key, value.toString())
                    else -> Logger2.i(TAG, "Unknown value type for key: $key")
                }
            }
        } else {
            Logger2.i(TAG, "Config is up to date. No update needed.")
        }
    }

    private suspend fun readConfigValue(key: String): String? {
        Logger2.i(TAG, "Getting value for key: $key")
        // The "" default counts as missing in fetchAndParse.
        return SharedPreferenceManager.getStringSuspend(BaseApplication.context, SP_NAME_CONFIG, key, "")
    }

    private fun parseJsonToMap(json: String): Map<String, String> =
        JSONObject(json).let { jsonObject ->
            mutableMapOf<String, String>().apply {
                jsonObject.keys().forEach { key ->
                    put(key, jsonObject.optString(key, ""))
                }
            }
        }

    private fun parseWhiteList(json: String): List<WhiteListBean> = JSONArray(json).let { jsonArray ->
        mutableListOf<WhiteListBean>().apply {
            for (i in 0 until jsonArray.length()) {
                jsonArray.getJSONObject(i).let { jsonObject ->
                    add(
                        WhiteListBean().apply {
                            // getString and getInt throw JSONException on a missing or mistyped
                            // field, so one bad entry fails the whole list.
                            productModel = jsonObject.getString("productModel")
                            productId = jsonObject.getString("productId")
                            supportUiCardUseSpecs = jsonObject.getInt("supportUiCardUseSpecs")
                        }
                    )
                }
            }
        }
    }

    companion object {
        private const val TAG = "SauConfigDao"
        private const val REQUEST_TIMEOUT = 15000L
        /**
         * 60 × 60 × 1000 = 3,600,000 ms, one hour.
         */
        private const val CACHE_TIMEOUT = 60 * 60 * 1000L
        private const val BUNDLED_CONFIG_ARCHIVE = "config.zip"
        private const val WAIT_FOR_RESOURCE_FILE_SLEEP_TIME = 1000L
        private const val WAIT_FOR_RESOURCE_FILE_RETRY = 30
        private const val FILE_PATH = "/data/oplus/common/sau_res/res/mydevice_business_config/config.json"
        private const val CONFIG_JSON_FILE_NAME = "config.json"
        private const val SP_NAME_CONFIG = "sau_config"
        private const val KEY_CONFIG_VERSION = "version"
        private const val JSON_VERSION_KEY = "version"
        /**
         * Marks "nothing stored". It is distinct from the 0 used when a file has no version.
         */
        private const val CONFIG_VERSION_INITIAL = -1
    }
}
