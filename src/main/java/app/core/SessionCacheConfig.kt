package app.core

import android.content.Context
import com.heytap.common.LogLevel
import com.heytap.httpdns.env.ApiEnv
import java.io.File
import java.util.concurrent.ExecutorService

/**
 * The settings one HTTP client's HeyCenter is set up with: app and cloud-config product ids, the
 * environment, the executor for init work, the user agent, the optional features, and the TLS
 * session cache (strategy 1 = open, directory for a persistent cache).
 */
class SessionCacheConfig @JvmOverloads constructor(
    val context: Context,
    val appId: String = "",
    val cloudProductId: String = "",
    val cloudRegion: String = "",
    val channelId: String = "",
    val builderNum: String = "",
    val apiEnv: ApiEnv = ApiEnv.RELEASE,
    val logLevel: LogLevel = LogLevel.LEVEL_NONE,
    val secret: String? = null,
    val allUseGlsbKey: Boolean = false,
    val executor: ExecutorService? = null,
    val userAgent: String? = null,
    val enableNetDetect: Boolean = false,
    val enableCollector: Boolean = false,
    val strategy: Int = 0,
    val cacheDirectory: File? = null
) {
    override fun toString(): String =
        "SessionCacheConfig(appId=$appId, cloudProductId=$cloudProductId, cloudRegion=$cloudRegion, apiEnv=$apiEnv)"

    /** Builds a config for an app context, with the environment and log level set so far. */
    class Builder {
        private var apiEnv: ApiEnv = ApiEnv.RELEASE
        private var logLevel: LogLevel = LogLevel.LEVEL_NONE

        fun setApiEnv(apiEnv: ApiEnv) = apply { this.apiEnv = apiEnv }

        fun setLogLevel(logLevel: LogLevel) = apply { this.logLevel = logLevel }

        fun build(context: Context): SessionCacheConfig =
            SessionCacheConfig(context, apiEnv = apiEnv, logLevel = logLevel)
    }
}
