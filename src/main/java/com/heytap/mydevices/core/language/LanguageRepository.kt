/*
 * Resolves localized display words for a device screen, serving them from an in-memory cache, a
 * downloaded JSON word file in app storage, or fixed string resources, depending on the flavor. A
 * missing word can start a download through languageAction, which runs on workScope and writes a
 * per-locale file path. The loading flag and loadLatch make a new download wait up to 20 seconds
 * for the previous one to finish. Listeners receive onLangResChanged after a download succeeds or
 * fails, after the first offline attempt, and when a locale change finds an existing file.
 */
package com.heytap.mydevices.core.language

import com.heytap.mydevices.common.utils.NetworkMonitorWrapper
import com.oplus.mydevices.domain.entities.model.LanguageInfo
import java.io.File
import java.util.Locale
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.launch

class LanguageRepository(
  private val context: android.content.Context,
  private val languageAction: app.core.DnsResultCallback,
  private val smartEngineCompat: com.heytap.mydevices.common.utils.SmartEngineCompat,
  private val workScope: kotlinx.coroutines.CoroutineScope = kotlinx.coroutines.CoroutineScope(
    kotlinx.coroutines.Dispatchers.Default
  )
) : app.core.LanguageRepositoryApi {

  companion object {
    private const val TAG = "LanguageRepository"
  }

  /**
   * Key to word, filled only by getWord with non-empty values and cleared whenever a new file or
   * locale takes effect.
   */
  private val wordCache: MutableMap<String, String> = java.util.concurrent.ConcurrentHashMap()

  /**
   * Path of the current locale's word file, or null when no file exists for it.
   */
  @Volatile
  private var languageFilePath: String? = null

  /**
   * Set even when the resolved path is null, so ensureLanguageFilePath checks the disk once and
   * then trusts languageFilePath until another path is set.
   */
  @Volatile
  private var filePathResolved: Boolean = false

  /**
   * Becomes true before the async download starts and is not reset by the error callback, so only
   * onConfigChanged allows another automatic download.
   */
  @Volatile
  private var loaded = false

  /**
   * Ensures an offline attempt notifies listeners only once, until onConfigChanged resets it.
   */
  @Volatile
  private var networkInformed = false

  /**
   * Captured from the default locale at construction and replaced only by onConfigChanged.
   */
  private var languageInfo =
    LanguageInfo(Locale.getDefault().country, Locale.getDefault().language)
  private val listeners = java.util.concurrent.CopyOnWriteArrayList<app.core.LanguageRepositoryApi.Callback>()
  private val loading = java.util.concurrent.atomic.AtomicBoolean(false)

  @Volatile
  private var loadLatch = CountDownLatch(1)

  /**
   * Synchronized so concurrent callers cannot both pass the loaded check, but the caller's thread
   * can block here for up to 20 seconds inside waitForLoading.
   */
  @Synchronized
  override fun loadLangResFromRemote() {
    if (!smartEngineCompat.canUseEngineFeature()) {
      app.core.Logger2.logger.warnTagged(TAG, "not support standard")
      return
    }

    if (loaded) {
      app.core.Logger2.logger.debugWithTag(TAG, "has been loaded?=$loaded")
      return
    }

    val available = NetworkMonitorWrapper.isNetworkAvailable(context)
    if (!available) {
      app.core.Logger2.logger.infoWithTag(
        TAG,
        "loadLangResFromRemote: network disconnected isInformed=$networkInformed"
      )
      if (!networkInformed) {
        networkInformed = true
        notifyLanguageChanged()
      }
      return
    }

    // Waits for any earlier download, then arms a fresh latch; loaded is set before launching so
    // repeat calls return early while the request is in flight.
    waitForLoading()
    markLoading()
    loaded = true

    workScope.launch {
      val region = languageInfo.region
      val language = languageInfo.language
      app.core.Logger2.logger.debugWithTag(
        TAG,
        "loadLanFromRemote:region=$region;language=$language"
      )
      languageAction.loadLanResource(
        region,
        language,
        { path ->
          setLanguageFilePath(path)
          // The cache may hold words from the previous file, so it is emptied before listeners
          // re-query.
          wordCache.clear()
          notifyLanguageChanged()
          notifyLoaded()
          app.core.Logger2.logger.debugWithTag(
            TAG,
            "load lan resource from remote success. path:$path"
          )
        },
        { code, msg ->
          app.core.Logger2.logger.warnTagged(
            TAG,
            "loadLanFromRemote error. code=$code, msg=$msg"
          )
          // On failure the waiters are released first, then listeners are told so they can
          // re-query, which will come back to the loaded check and return early.
          notifyLoaded()
          notifyLanguageChanged()
        }
      )
    }
  }

  override fun removeLangResListener(listener: app.core.LanguageRepositoryApi.Callback) {
    app.core.Logger2.logger.debugWithTag(TAG, "removeLangResListener")
    listeners.remove(listener)
  }

  override fun addLangResListener(listener: app.core.LanguageRepositoryApi.Callback) {
    app.core.Logger2.logger.debugWithTag(TAG, "addLangResListener")
    // addIfAbsent keeps one registration per listener, so each change is delivered once to it.
    listeners.addIfAbsent(listener)
  }

  /**
   * Skips the engine, network and loaded checks and leaves loaded unchanged; the locals carry
   * swapped names, but the arguments still reach loadLanResource in the order region, lan.
   */
  override fun forceLoadLangResFromRemote(
    region: String,
    lan: String,
    onSuccess: (String) -> Unit,
    onError: (Int, String) -> Unit
  ) {
    val lang = region
    val reg = lan
    app.core.Logger2.logger.debugWithTag(
      TAG,
      "forceLoadLanFromRemote:region=$lang;language=$reg"
    )

    waitForLoading()
    markLoading()

    languageAction.loadLanResource(
      lang,
      reg,
      { path ->
        notifyLoaded()
        // The caller is called before the new path is recorded, so a getWord made inside onSuccess
        // may still read the old file.
        onSuccess.invoke(path)
        setLanguageFilePath(path)
      },
      { code, msg ->
        notifyLoaded()
        onError.invoke(code, msg)
      }
    )
  }

  override fun getWord(wordKey: String): String? {
    // 1. 检查内存缓存
    val cached = wordCache[wordKey]
    // Empty strings are never stored, so an empty hit counts as a miss.
    if (!cached.isNullOrEmpty()) {
      app.core.Logger2.logger.debugWithTag(
        TAG,
        "getWord form memory cache [$cached] "
      )
      return cached
    }

    // 2. 尝试从资源文件获取
    val resourceText = if (com.heytap.mydevices.common.utils.FlavorUtils.isDomestic()) {
      // On domestic builds this one key always comes from a string resource rather than the
      // downloaded file.
      if (wordKey == "earphone_smartNoiseCancellingMode_10") {
        context.getString(com.heytap.mydevices.common.R.string.spatial_audio_follow_head_title)
      } else {
        ensureLanguageFilePath()?.let { path ->
          readLanguageFile(path)[wordKey]
        }
      }
    } else {
      // Non-domestic builds use only fixed resources; for example
      // "earphone_smartNoiseCancellingMode_3" maps to R.string.nc_title_flavor and is then cached,
      // while any unlisted key returns null without a download.
      when (wordKey) {
        "earphone_smartNoiseCancellingMode" -> context.getString(com.heytap.mydevices.common.R.string.flavor_nc_title)
        "earphone_smartNoiseCancellingMode_0" -> context.getString(com.heytap.mydevices.common.R.string.ambient_awareness_title)
        "earphone_smartNoiseCancellingMode_1" -> context.getString(com.heytap.mydevices.common.R.string.smart_noise_cancelling_mode_1)
        "earphone_smartNoiseCancellingMode_2" -> context.getString(com.heytap.mydevices.common.R.string.smart_noise_cancelling_mode_2)
        "earphone_smartNoiseCancellingMode_3" -> context.getString(com.heytap.mydevices.common.R.string.nc_title_flavor)
        "earphone_smartNoiseCancellingMode_4" -> context.getString(com.heytap.mydevices.common.R.string.ambient_close_title)
        "earphone_smartNoiseCancellingMode_5" -> context.getString(com.heytap.mydevices.common.R.string.ambient_close_flavor)
        "earphone_smartNoiseCancellingMode_6" -> context.getString(com.heytap.mydevices.common.R.string.ambient_windproof_title)
        "earphone_smartNoiseCancellingMode_7" -> context.getString(com.heytap.mydevices.common.R.string.ambient_windproof_flavor)
        "earphone_smartNoiseCancellingMode_8" -> context.getString(com.heytap.mydevices.common.R.string.ambient_announcement_title)
        "earphone_smartNoiseCancellingMode_9" -> context.getString(com.heytap.mydevices.common.R.string.ambient_awareness_flavor)
        "earphone_smartNoiseCancellingMode_10" -> context.getString(com.heytap.mydevices.common.R.string.spatial_audio_follow_head_title)
        else -> {
          app.core.Logger2.logger.debugWithTag(
            TAG,
            "getWord [$cached] form resource  failed"
          )
          return null
        }
      }
    }

    // 3. 缓存并返回结果
    if (!resourceText.isNullOrEmpty()) {
      wordCache[wordKey] = resourceText
      app.core.Logger2.logger.debugWithTag(
        TAG,
        "getWord form file cache [$resourceText] "
      )
      return resourceText
    }

    app.core.Logger2.logger.debugWithTag(TAG, "get word[$wordKey] from cache failed.")
    // A null or empty result starts a download on the calling thread, after which listeners are
    // told so they can ask again; this call still returns the missing value.
    loadLangResFromRemote()
    return resourceText
  }

  override fun onConfigChanged() {
    // Runs off the caller's thread; the new locale is compared with the stored one, so repeated
    // calls for the same locale do nothing.
    workScope.launch {
      val country = Locale.getDefault().country
      val language = Locale.getDefault().language
      val next = LanguageInfo(region = country, language = language)
      if (next != languageInfo) {
        languageInfo = next
        setLanguageFilePath(buildLanguageFilePath(languageInfo.region, languageInfo.language))
        // No local file for the new locale, so both flags are reset to allow a fresh download and
        // a fresh offline notice.
        if (languageFilePath == null) {
          loaded = false
          networkInformed = false
          loadLangResFromRemote()
        } else {
          wordCache.clear()
          notifyLanguageChanged()
        }
      }
    }
  }

  private fun waitForLoading() {
    // Returns at once when nothing is loading; otherwise a timeout or interruption still clears
    // the loading flag in the finally block, so the next load proceeds.
    if (!loading.get()) return
    try {
      try {
        app.core.Logger2.logger.debugWithTag(TAG, "wait for loading...")
        loadLatch.await(20000, java.util.concurrent.TimeUnit.MILLISECONDS)
      } catch (e: Exception) {
        app.core.Logger2.logger.errorTagged(TAG, "error:${e.message}")
      }
    } finally {
      app.core.Logger2.logger.infoWithTag(TAG, "wait done!")
      loading.set(false)
    }
  }

  /**
   * Resolves lazily from the current default locale on first use.
   */
  private fun ensureLanguageFilePath(): String? {
    if (!filePathResolved) {
      val region = Locale.getDefault().country
      val language = Locale.getDefault().language
      setLanguageFilePath(buildLanguageFilePath(region, language))
    }
    return languageFilePath
  }

  private fun buildLanguageFilePath(region: String, language: String): String? {
    try {
      // Android's getDir prefixes the name with "app_", so with region "CN" and language "zh" the
      // path ends in language/CN-zh/string.txt under that directory.
      val filesDir = context.getDir(/* name = */ "files", /* mode = */ 0)
      val langFilePath = filesDir.absolutePath + File.separator +
        "language" +
        File.separator + region + "-" + language + File.separator + "string.txt"
      app.core.Logger2.logger.debugWithTag(TAG, "getLanguageFilePath: $langFilePath")
      // Returns the path only if the file already exists; a missing file or any exception yields
      // null.
      if (app.core.FileUtils.exists(langFilePath)) {
        return langFilePath
      }
    } catch (e: Exception) {
      app.core.Logger2.logger.errorWithTag(TAG, "getLanguageFilePath: ", e)
    }
    return null
  }

  private fun notifyLanguageChanged() {
    app.core.Logger2.logger.debugWithTag(TAG, "notifyLangResChanged")
    for (listener in listeners) {
      listener.onLangResChanged()
    }
  }

  private fun notifyLoaded() {
    app.core.Logger2.logger.warnTagged(TAG, "notifyLoaded")
    loading.set(false)
    // Releases every thread waiting in waitForLoading on this latch.
    loadLatch.countDown()
  }

  /**
   * The file is expected to hold a flat JSON object of string values; it is re-read on each
   * uncached lookup, and a missing, blank or unparseable file yields an empty map.
   */
  private fun readLanguageFile(filePath: String): Map<String, String> {
    try {
      val content = app.core.FileUtils.readText(filePath)
      var map: Map<String, String>? = null
      if (content != null) {
        if (!content.isBlank()) {
          try {
            val gson = com.google.gson.GsonBuilder()
              .setObjectToNumberStrategy(com.google.gson.ToNumberPolicy.LONG_OR_DOUBLE)
              .create()
            map = gson.fromJson<Map<String, String>>(
              content,
              LanguageMapTypeToken().type
            )
          } catch (e: Exception) {
            app.core.Logger2.logger.errorThrowable(e)
          }
        }
      }
      return map ?: emptyMap()
    } catch (e: Exception) {
      app.core.Logger2.logger.errorWithTag(TAG, "readLanguageFile:", e)
      return emptyMap()
    }
  }

  /**
   * Subclassing TypeToken keeps the generic Map type for Gson at runtime.
   */
  private class LanguageMapTypeToken : com.google.gson.reflect.TypeToken<Map<String, String>>()

  private fun setLanguageFilePath(value: String?) {
    filePathResolved = true
    languageFilePath = value
  }

  private fun markLoading() {
    loading.set(true)
    // A latch can only count down once, so each load needs a new one.
    loadLatch = CountDownLatch(1)
  }
}
