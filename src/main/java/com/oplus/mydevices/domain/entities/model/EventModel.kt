/*
 * Describes how a card view reacts to input: eventType names the gesture, actionType picks how the
 * action is dispatched, and the nullable fields carry its target and arguments.
 */
package com.oplus.mydevices.domain.entities.model

data class EventModel(
    val viewId: String,
    val eventType: String,
    val actionType: String,
    val uri:String? = null,
    val method:String? = null,
    val params:Map<String,String>? = null,
    val packageName: String? = null,
    val arg:String? = null
) {
    /**
     * Known values for eventType in the first group and actionType in the second; the fields are
     * plain strings, so this class does not reject other values.
     */
    companion object {
        const val EVENT_TYPE_CLICK = "click"
        const val EVENT_TYPE_DOUBLE_CLICK = "doubleClick"
        const val EVENT_TYPE_LONG_CLICK = "longClick"
        const val EVENT_TYPE_DRAG = "drag"

        const val ACTION_TYPE_CONTENT_PROVIDER = "contentProvider"
        const val ACTION_TYPE_DEEPLINK = "deeplink"
        const val ACTION_TYPE_ACTIVITY = "activity"
        const val ACTION_TYPE_BROADCAST_RECEIVER = "broadcastReceiver"
        const val ACTION_TYPE_HEYTHINGS_CTRL = "heythings_control"
        const val ACTION_TYPE_HEYTHINGS_JUMP = "heythings_jump"
        const val ACTION_TYPE_OP_CTRL = "op_synergy_control"
        const val ACTION_TYPE_OP_JUMP = "op_synergy_jump"
    }
}
