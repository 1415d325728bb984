package app.core

import com.oplus.mydevices.domain.entities.device.DeviceInfo

/**
 * What a scanner reports after a whole query of a package's devices: the full list, or the error
 * that ended the query.
 */
interface ScannerResultCallback {
    fun onResult(pkg: String, list: List<DeviceInfo>)

    fun onError(pkg: String, e: Exception)
}
