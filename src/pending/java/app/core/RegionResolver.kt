/*
 * Resolves a region code from RegionStore, preferring the region mark over the user region code,
 * and checks caller input against the configured region codes.
 */
package app.core

import android.util.Log
import java.util.Locale

object RegionResolver {
    var TAG = "Track.TrackApiHelper"

    /**
     * Returns an empty string when both stored values are empty.
     */
    fun getRegion(): String {
        RegionStore.instance.run {
            val regionMark = getRegionMark()
            if (regionMark.isNotEmpty()) {
                Log.v(TAG, "==== getRegion【$regionMark】 from RegionMark")
                return regionMark
            }
            val userRegionCode = getUserRegionCode()
            if (userRegionCode.isNotEmpty()) {
                Log.v(TAG, "==== getRegion【$userRegionCode】 from UserRegionCode")
                return userRegionCode
            }

            return ""
        }
    }

    /**
     * The input is trimmed and uppercased, so " cn " returns "CN" when the configured codes
     * contain it; otherwise the stored region is used, also uppercased.
     */
    fun normalizeRegion(regionMark: String): String {
        val mark: String = regionMark.trim().uppercase(Locale.getDefault())
        val codes: Array<String> = AppConfig.config.getRegionCodes()
        if (codes.contains(mark)) return mark

        val systemRegion: String = getRegion().trim().uppercase(Locale.getDefault())
        return systemRegion
    }
}
