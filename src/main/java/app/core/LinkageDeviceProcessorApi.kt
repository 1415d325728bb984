package app.core

import android.os.Bundle

/**
 * Answers the linkage requests for device lists (all, connected, or the phone itself) with
 * result bundles. LinkageDeviceProcessor serves it.
 */
interface LinkageDeviceProcessorApi {
    fun processRequest(params: Bundle): Bundle
    fun emptyResult(params: Bundle): Bundle
    fun getLocalDevice(params: Bundle): Bundle
}
