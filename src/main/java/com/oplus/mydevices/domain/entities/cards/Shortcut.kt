/*
 * Describes one shortcut whose style and state fields are bit masks tested against the companion
 * constants. Id and name are fixed, while the other fields stay mutable for later updates.
 */
package com.oplus.mydevices.domain.entities.cards

data class Shortcut(
    val id: String,
    val shortcutName: String,
    var iconUri: String = "",
    var iconHighlightUri: String = "",
    var action: String = "",
    var links: String = "",
    var isShowOnHomeCards: Boolean = false,
    var style: Int = 0,
    var componentType: Int = 0,
    var extra: String? = null,
    // 状态
    var state: Int = 0,
    // 当前数据
    var stateData: String? = "",
    var componentExtra: String? = null,
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it, and it starts at
     * -1.
     */
    var icon = -1

    companion object {
        // component type
        const val COMPONENT_TYPE_ACTIVITY = 0
        const val COMPONENT_TYPE_RECEIVER = 1
        const val COMPONENT_TYPE_PROVIDER = 2

        // style, 0x00, 0x01 common button, 0x02 step, 0x04 enum button
        const val STYLE_COMMON_BUTTON = 0
        const val STYLE_COMMON_BUTTON_NORMAL = 1
        const val STYLE_STEP = 2
        const val STYLE_ENUM_BUTTON = 4
        const val STYLE_SHOW_ON_HOME_CARDS = 8

        //state
        const val STATE_OFF       =  0x00
        const val STATE_ON        =  0x01
        const val STATE_LOADING   =  0x02
        const val STATE_DISABLE   = 0x100
    }

    // 是否是加载状态
    fun isLoading(): Boolean {
        // Checks only the loading bit, so a state of 0x03 (on plus loading) still counts as
        // loading.
        return (state and STATE_LOADING) == STATE_LOADING
    }

    fun isSupportShowOnHomeCards(): Boolean {
        // Either the flag field or style bit 8 is enough, so style 9 (normal button plus home bit)
        // returns true.
        return isShowOnHomeCards || style.and(STYLE_SHOW_ON_HOME_CARDS) == STYLE_SHOW_ON_HOME_CARDS
    }

    override fun toString(): String {
        return "Shortcut(id='$id', shortcutName='$shortcutName', action='$action', " +
                "isShowOnHomeCards=$isShowOnHomeCards, componentType=$componentType, " +
                "style=$style, stateData=$stateData, state=$state" +
                ")"
    }
}
