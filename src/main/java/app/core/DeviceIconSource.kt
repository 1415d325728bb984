package app.core

import android.content.Context
import java.io.File

/**
 * Where the downloaded device icons and product model configs are kept: under the app's cache
 * dir, so the system may reclaim them and they are fetched again.
 */
class DeviceIconSource(private val context: Context) : CachePathProvider {

    override fun getBasePath(): String = context.cacheDir.absolutePath

    override fun getCachePath(): String = getBasePath() + File.separator + "device_icons"
}
