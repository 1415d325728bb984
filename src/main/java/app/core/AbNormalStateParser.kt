/*
 * Fills in a device card's abnormal-state layout through a DSL coder when a request completes, and
 * reads the coder's built JSON tree to disable controls. onComplete times and guards
 * updateAbnormalStateView, which chooses one state in a fixed order: no network, unauthorized,
 * system time error, else normal. Several branches then call disableSmallCardChildren or
 * setActionAreaDisabled. These build the coder's current output, parse it, find a parent by id
 * through findEntity and getEntityChild, and write enable=false onto the chosen child ids.
 */
package app.core

import android.view.View
import com.heytap.mydevices.common.utils.NetworkMonitorWrapper
import com.oplus.cardparser.ValueParser
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.smartenginehelper.dsl.DSLCoder
import com.oplus.smartenginehelper.entity.StartActivityClickEntity
import org.json.JSONObject

/**
 * All state comes from the request given at construction; valueParser is only passed on to
 * EventModelParser.
 */
class AbNormalStateParser(private val request: DeviceRequest, private val valueParser: ValueParser) : Completion {

    private val requestId = request.requestId

    /**
     * Catches any Exception, so a failed parse is logged under the request id and does not escape
     * the callback.
     */
    override fun onComplete() {
        try {
            val startTime = System.currentTimeMillis()
            updateAbnormalStateView()
            val endTime = System.currentTimeMillis()
            Logger2.logger.debugWithTraceId(TAG, requestId, "parse time=${endTime - startTime}")
        } catch (e: Exception) {
            Logger2.logger.errorWithTraceId(TAG, requestId, "parse: ", e)
        }
    }

    /**
     * Does nothing unless the device supports smart home and the request has a coder. The checks
     * are ordered, so an offline device shows only the no-network text even if it is also
     * unauthorized. Only when all three checks pass are the state and action areas made visible
     * again.
     */
    fun updateAbnormalStateView() {
        Logger2.logger.debugWithTraceId(TAG, requestId, "abnormalState")
        val coder = request.dslCoder
        val context = request.context
        if (request.deviceInfo.isSupportSmartHomeDevice) {
            if (coder != null) {
                if (!NetworkMonitorWrapper.isNetworkAvailable(request.context)) {
                    val abnormalText = context.getString(StringRes.no_network_text)
                    coder.setVisibility("abnormal_state_text", View.VISIBLE)
                    coder.setCustomData("abnormal_state_text", "text", abnormalText)
                    coder.setVisibility("state_area", View.INVISIBLE)
                    disableSmallCardChildren(coder)
                    setActionAreaDisabled(coder)
                } else if (!request.deviceInfo.authState) {
                    val abnormalText = context.getString(StringRes.unauthorized_text)
                    coder.setVisibility("abnormal_state_text", View.VISIBLE)
                    coder.setCustomData("abnormal_state_text", "text", abnormalText)
                    coder.setVisibility("state_area", View.INVISIBLE)
                    coder.setVisibility("state_area", View.INVISIBLE)
                    coder.setVisibility("abnormal_area", View.VISIBLE)
                    coder.setVisibility("action_area", View.INVISIBLE)
                    coder.setVisibility("abnormal_btn", View.GONE)
                    val buttonText = context.getString(StringRes.unauthorized_hint)
                    coder.setCustomData("abnormal_state", "text", buttonText)
                    // Passes the abnormal area to EventModelParser's bindHeyThingsDetailPage; in
                    // this branch the button stays hidden and no Settings action is attached.
                    EventModelParser(request, valueParser).bindHeyThingsDetailPage(request, "abnormal_area")
                    disableSmallCardChildren(coder)
                } else if (request.deviceInfo.systemTimeError) {
                    val abnormalText = context.getString(StringRes.system_time_error_text)
                    coder.setVisibility("abnormal_state_text", View.VISIBLE)
                    coder.setCustomData("abnormal_state_text", "text", abnormalText)
                    coder.setVisibility("state_area", View.INVISIBLE)
                    coder.setVisibility("abnormal_area", View.VISIBLE)
                    coder.setVisibility("action_area", View.INVISIBLE)
                    var buttonText = context.getString(StringRes.system_time_error_hint)
                    coder.setCustomData("abnormal_state", "text", buttonText)
                    buttonText = context.getString(StringRes.go_to_settings)
                    coder.setCustomData("abnormal_btn", "name", buttonText)
                    coder.setVisibility("abnormal_btn", View.VISIBLE)
                    coder.setCustomData("abnormal_btn", "color", ThemeUtils.getAttrColor(context, AttrIds.buttonColor, ColorIds.buttonColorDefault))
                    // Tapping the button starts the date screen of com.android.settings through
                    // the DATE_SETTINGS action; the flag value is handed to the entity unchanged.
                    val clickEntity = StartActivityClickEntity()
                    clickEntity.setAction("android.settings.DATE_SETTINGS")
                    clickEntity.addFlag(0x10008000)
                    clickEntity.setPackageName("com.android.settings")
                    coder.setOnClickStartActivity("abnormal_btn", clickEntity)
                    disableSmallCardChildren(coder)
                } else {
                    coder.setVisibility("state_area", View.VISIBLE)
                    coder.setVisibility("action_area", View.VISIBLE)
                }
            }
        }
    }

    /**
     * Depth-first, pre-order search through nested "child" arrays that returns the first node
     * whose id matches, or null; array entries that are not objects are skipped.
     */
    fun findEntity(jsonObject: JSONObject, id: String): JSONObject? {
        Logger2.logger.debugWithTraceId(TAG, requestId, "findEntity")
        if (jsonObject.optString("id") == id) {
            return jsonObject
        }
        val childArray = jsonObject.optJSONArray("child") ?: return null
        for (i in 0 until childArray.length()) {
            val child = childArray.optJSONObject(i) ?: continue
            val result = findEntity(child, id)
            if (result != null) {
                return result
            }
        }
        return null
    }

    /**
     * Maps each direct child id of the parent to its type, e.g. children
     * [{id:b1,type:button},{id:t1,type:text}] give {b1=button, t1=text}. Returns an empty map if
     * the parent or its child array is absent; a repeated id keeps the last type.
     */
    fun getEntityChild(jsonObject: JSONObject, parentId: String): Map<String, String> {
        Logger2.logger.debugWithTraceId(TAG, requestId, "getEntityChild")
        val parent = findEntity(jsonObject, parentId)
        val childMap = mutableMapOf<String, String>()
        val childArray = parent?.optJSONArray("child") ?: return childMap
        for (i in 0 until childArray.length()) {
            val child = childArray.optJSONObject(i)
            val id = child?.optString("id")
            val type = child?.optString("type")
            if (id != null && type != null) {
                childMap[id] = type
            }
        }
        return childMap
    }

    /**
     * Reads the coder's current build, so it only sees views set up before the call, and disables
     * only direct children of action_area, not deeper ones.
     */
    fun setActionAreaDisabled(coder: DSLCoder) {
        Logger2.logger.debugWithTraceId(TAG, requestId, "setActionAreaDisabled")
        val jsonString = String(coder.build())
        val childMap = getEntityChild(JSONObject(jsonString), "action_area")
        val idList = childMap.keys
        for (id in idList) {
            coder.setCustomData(id, "enable", false)
        }
    }

    // On small cards, disables every direct child of "card" that is not an image, text or constraint
    fun disableSmallCardChildren(dslCoder: DSLCoder) {
        // Other card specs are left untouched.
        if (request.card.spec != CardSpec.SMALL) {
            return
        }
        val jsonString = String(dslCoder.build())
        val childMap = getEntityChild(JSONObject(jsonString), "card")
        val filterMap = mutableMapOf<String, String>()
        // For example, children {btn=button, title=text, bg=image} leave only btn to be disabled.
        childMap.entries.forEach { entry ->
            if (entry.value != "image" && entry.value != "text" && entry.value != "constraint") {
                filterMap[entry.key] = entry.value
            }
        }
        val idList = filterMap.keys
        for (id in idList) {
            dslCoder.setCustomData(id, "enable", false)
        }
    }

    companion object {
        private const val TAG = "AbNormalStateParser"
    }
}
