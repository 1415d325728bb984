/*
 * Describes an installed app's version and where its device config lives: the XML resource id, the
 * provider authority and the relative path, plus an optional card config.
 */
package com.oplus.mydevices.domain.entities.config

/**
 * desc   : 关于应用详情
 **/
data class DeviceAppConfig(
    val packageName: String,
    val versionCode: Long,
    val versionName: String,
    var cardConfig: CardConfig? = null, //卡片配置
    var configXmlId: Int = INVALID_XML_ID, //配置项对应的xml文件id
    var authority: String = "", //配置项中的Authority
    var path: String = "", //configId 对应的相对路径
) {
    companion object {
        /**
         * 我的设备应用包名
         */
        const val PACKAGE_NAME_MY_DEVICE: String = "com.heytap.mydevices"
        /**
         * This is the default for configXmlId until a real resource id is assigned.
         */
        private const val INVALID_XML_ID = -1
    }

    /**
     * Leaves out packageName and cardConfig, so log output shows only version and location fields.
     */
    override fun toString(): String {
        return "DeviceAppConfig(versionCode=$versionCode, versionName='$versionName', configXmlId=$configXmlId, path=$path, authority='$authority')"
    }
}
