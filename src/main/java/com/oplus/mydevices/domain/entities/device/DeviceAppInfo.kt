/*
 * Records an app's package, version and config XML id; the id defaults to INVALID_CONFIG_XML_ID
 * (-1) when none is set.
 */
package com.oplus.mydevices.domain.entities.device

/**
 * 设备app信息
 */
data class DeviceAppInfo(
    val packageName: String,
    val versionCode: Long,
    var versionName: String,
    var configXmlId: Int = INVALID_CONFIG_XML_ID
) {
    /**
     * Prints configXmlId under the shorter label xmlId.
     */
    override fun toString(): String {
        return "DeviceAppInfo(packageName='$packageName', versionCode=$versionCode, xmlId=$configXmlId, versionName='$versionName')"
    }

    companion object {
        const val INVALID_CONFIG_XML_ID = -1
    }
}
