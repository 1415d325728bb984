/*
 * Reads and caches the version code of the com.oplus.smartengine package and answers threshold
 * checks against it. canUseEngineFeature also requires the injected debug option to be enabled.
 */
package com.heytap.mydevices.common.utils

import app.core.DebugOptionsApi
import app.core.Logger2
import app.core.AppUtils
import com.heytap.mydevices.common.BaseApplication
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SmartEngineCompat : KoinComponent {

    /**
     * Resolved lazily through Koin on first access.
     */
    private val engine by inject<DebugOptionsApi>()

    companion object {
        // Shared by all instances. 0 means the version has not been read yet, so a lookup that
        // returns 0 is repeated on every call.
        private var cachedVersion: Long = 0L

        private const val TAG = "SmartEngineCompat"
    }

    fun getVersion(): Long {
        val baseApplication = BaseApplication
        val context = baseApplication.context
        if (cachedVersion == 0L) {
            cachedVersion = AppUtils.getPackageVersionCode(context, "com.oplus.smartengine")
        }
        Logger2.logger.debug(tag = TAG, message = "current SmartEngine version: $cachedVersion")
        return cachedVersion
    }

    fun supportsV12024(): Boolean {
        return getVersion() >= 12024L
    }

    fun supportsV12038(): Boolean {
        return getVersion() >= 12038L
    }

    fun supportsV120103(): Boolean {
        return getVersion() >= 120103L
    }

    fun supportsV12029(): Boolean {
        return getVersion() >= 12029L
    }

    fun supportsV12029Compat(): Boolean {
        return getVersion() >= 12029L
    }

    fun supportsAbove1212(): Boolean {
        // Uses strictly greater, unlike the other checks, so version 1212 itself returns false.
        return getVersion() > 1212L
    }

    fun canUseEngineFeature(): Boolean {
        return supportsV12038() && engine.isEnabled()
    }
}
