/*
 * Maps the four default config service classes registered in createCloudConfigCtrl to their config
 * identifiers, each paired with -1: the config source URL, the trace version, and the retry and
 * GSLB tags.
 */
package app.core

import com.heytap.nearx.cloudconfig.api.ConfigParser

class ConfigInfoParser(
    val source: ConfigSource,
    val versionSource: TraceVersionSource
) : ConfigParser {

    override fun configInfo(service: Class<*>): Pair<String, Int> {
        return when (service) {
            ProductConfigService::class.java -> source.getUrl() to -1
            ProductVersionService::class.java -> versionSource.getVersion() to -1
            RetryConfigService::class.java -> HeyCenterInitializer.RETRY_TAG to -1
            GslbConfigService::class.java -> HeyCenterInitializer.GSLB_TAG to -1
            else -> "" to -1
        }
    }
}
