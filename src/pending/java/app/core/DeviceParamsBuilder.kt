/*
 * Assembles CustomParams for the cloud config client from the build info, the current process name
 * and device info, then attaches the application context.
 */
package app.core

import android.content.Context
import java.util.Locale
import com.oplus.nearx.cloudconfig.device.DeviceInfo

abstract class DeviceParamsBuilder {

    companion object {
        /** Builds [CustomParams] from the device environment and [buildInfo]. */
        @JvmStatic
        fun buildCustomParams(
            buildInfo: ApkBuildInfo,
            context: Context,
            logger: CloudLog,
        ): CustomParams {
            val deviceInfo = DeviceInfo(context)
            // Region is trimmed and upper-cased with Locale.ROOT, so " cn " becomes "CN" whatever
            // the device language.
            val region =
                buildInfo.region
                    .trim()
                    .toUpperCase(Locale.ROOT)

            // A null process name becomes an empty string, and version keeps only the last four
            // digits, so versionCode 1234567 gives 4567.
            return CustomParams(
                ProcessNameResolver.implement.currentProcessName(context).orEmpty(),
                region,
                deviceInfo.D(),
                deviceInfo.F(),
                buildInfo.buildNo,
                buildInfo.channelId,
                carrierMap = deviceInfo.E(),
                version = buildInfo.versionCode % 10000,
                customParams = buildInfo.customParams.toMap(),
            ).apply{
                attachContext(context.applicationContext)
            }
        }
    }
}
