/*
 * Holds a package's card settings. The STYLE constants are single bits, so supportStyle can hold
 * several at once; for example, small plus large gives 1 or 4 = 5.
 */
package com.oplus.mydevices.domain.entities.config

data class CardConfig(
    val packageName: String, //配置项所属packageName
    val version: Long, //配置项的版本号
    val previewImageRes: Int, //预览图id
    val supportStyle: Int, //支持的样式
) {
    /**
     * Each style owns one bit, so combine styles with bitwise or and test them with bitwise and.
     */
    companion object {
        /**
         * 小卡片样式
         */
        const val STYLE_SMALL_CARD = 1 shl 0

        /**
         * 媒体卡片样式
         */
        const val STYLE_MEDIA_CARD = 1 shl 1

        /**
         * 大卡片样式
         */
        const val STYLE_LARGE_CARD = 1 shl 2
    }
}
