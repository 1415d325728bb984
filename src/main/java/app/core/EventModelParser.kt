/*
 * Turns a device card's event models into click bindings on the card's views. onComplete first
 * binds a default detail-page click on the card_to_detail view, then sends each event model
 * through parseEventModel. parseEventModel routes it to a control parser or to parseAction, and
 * each builds an EventResult aimed at the launcher_cards content provider. bindClickEvent turns
 * each result into activity and/or content-provider click entities and hands them to the request's
 * dslCoder. All methods read the DeviceRequest and ValueParser held from construction, and
 * parseLocalOverview applies the same detail-page branching to a caller-chosen view.
 */
package app.core

import android.content.Intent
import com.oplus.cardparser.ValueParser
import com.oplus.mydevices.domain.entities.model.EventModel
import com.oplus.mydevices.domain.entities.model.EventResult
import com.oplus.smartenginehelper.entity.ContentProviderClickEntity
import com.oplus.smartenginehelper.entity.StartActivityClickEntity

/**
 * EventModelParser - 事件模型解析器
 *
 * 负责将解析后的卡片事件模型解析为可执行的事件结果。
 *
 * @property request 设备请求对象
 * @property valueParser 值替换解析器
 */
class EventModelParser(
    private val request: DeviceRequest,
    private val valueParser: ValueParser
) : Completion {

    /**
     * requestId is read once, so every log line from this parser carries the same id.
     */
    private val requestId = request.requestId

    /**
     * A null device package aborts before any click is bound. Otherwise the default detail click
     * is set first and the event clicks after it. An exception is caught and only logged, so
     * clicks bound before the failure stay in place.
     */
    override fun onComplete() {
        try {
            Logger2.forest.d(KEY_EVENT, requestId, "parse event start")

            // 获取设备包名
            val devicePkg = request.deviceInfo.packageName
            if (devicePkg == null) {
                Logger2.forest.e(KEY_EVENT, requestId, "parse: device package is null")
                return
            }

            // 添加默认详情页点击事件
            addDetailPageEvent(request, devicePkg)

            // 解析所有事件模型
            val eventResults = request.card.events.orEmpty()
                .mapNotNull { eventModel -> parseEventModel(eventModel, devicePkg) }

            // 绑定点击事件到View
            eventResults.forEach { bindClickEvent(it) }

            Logger2.forest.d(KEY_EVENT, requestId, "parse event completed.")
        } catch (e: Exception) {
            Logger2.forest.e(KEY_EVENT, requestId, "parse error: ${e.message}")
        }
    }

    /**
     * 添加默认详情页点击事件
     */
    fun addDetailPageEvent(request: DeviceRequest, devicePackageName: String) {
        Logger2.forest.d(KEY_EVENT, requestId, "addDetailPageEvent")

        // Branches are checked in order, so a device flagged both smart-home and synergy gets only
        // the HeyThings detail page. The else branch passes two entities, the device detail page
        // click and the bind-card click, for the same view. When dslCoder is null the ?. calls
        // bind nothing.
        when {
            request.deviceInfo.isSupportSmartHomeDevice ->
                bindHeyThingsDetailPage(request, KEY_CARD_DETAIL)

            request.deviceInfo.isSynergyDevice ->
                request.dslCoder?.setOnClick(
                    KEY_CARD_DETAIL,
                    ClickEntityFactory.createJumpClick(
                        request.card.spec, request.deviceInfo
                    )
                )

            request.isContentProvider ->
                request.dslCoder?.setOnClick(
                    KEY_CARD_DETAIL,
                    ClickEntityFactory.createStartPanelClick(
                        request.card.spec, request.deviceInfo
                    )
                )

            else ->
                request.dslCoder?.setOnClick(
                    KEY_CARD_DETAIL,
                    ClickEntityFactory.createDeviceDetailPageClick(
                        devicePackageName, request.deviceInfo
                    ),
                    ClickEntityFactory.createBindCardClick(
                        request.card.spec, request.deviceInfo
                    )
                )
        }
    }

    /**
     * 将事件结果转换为Activity点击实体
     */
    private fun convertToActivityEntity(eventResult: EventResult): StartActivityClickEntity {
        Logger2.forest.d(KEY_EVENT, requestId, "convertToActivityEntity")

        // The action is the uri stored under the params uri key when present, else the result's
        // own uri. For results from parseAction the two differ: the params key holds the
        // substituted event uri, while uri is the fixed launcher_cards provider.
        val clickEntity = StartActivityClickEntity()
        clickEntity.addFlag(Intent.FLAG_ACTIVITY_NEW_TASK)
        clickEntity.setAction(eventResult.params["com.oplus.cardparser.params.uri"] ?: eventResult.uri)
        clickEntity.setPackageName(eventResult.packageName)

        // The extra is the result's arg, but a null or blank arg is replaced by the JSON of params
        // when params has entries. A null arg with empty params leaves the extra unset. A blank
        // but non-null arg with empty params is still passed through.
        var arg = eventResult.arg
        if (arg.isNullOrBlank() && eventResult.params.isNotEmpty()) {
            arg = JsonUtils.toJson2(eventResult.params)
        }

        arg?.let {
            clickEntity.setParams("extra", it)
        }

        return clickEntity
    }

    /**
     * 将事件结果转换为ContentProvider点击实体
     */
    private fun convertToProviderEntity(eventResult: EventResult): ContentProviderClickEntity {
        Logger2.forest.d(KEY_EVENT, requestId, "convertToProviderEntity")

        // Copies the method, the uri and every param pair unchanged into a provider-call click
        // entity.
        val clickEntity = ContentProviderClickEntity()
        clickEntity.setMethod(eventResult.method)
        clickEntity.setUri(eventResult.uri)

        eventResult.params.forEach { (key, value) ->
            clickEntity.setParams(key, value)
        }

        return clickEntity
    }

    /**
     * 将动作类型转换为方法名
     */
    fun actionTypeToMethod(actionType: String): String? {
        // Maps the eight known action types to provider method names. Any other type yields null,
        // and each parse method then drops the event.
        return when (actionType) {
            "activity" -> "com.oplus.cardparser.activity"
            "heythings_jump" -> "com.oplus.cardparser.heyThings.jump"
            "op_synergy_jump" -> "com.oplus.cardparser.op.JUMP"
            "deeplink" -> "com.oplus.cardparser.deeplink"
            "broadcastReceiver" -> "com.oplus.cardparser.broadcast"
            "heythings_control" -> "com.oplus.cardparser.heyThings.ctrl"
            "op_synergy_control" -> "com.oplus.cardparser.op.ctrl"
            "contentProvider" -> "com.oplus.cardparser.provider"
            else -> null
        }
    }

    /**
     * 绑定点击事件到View
     */
    fun bindClickEvent(eventResult: EventResult) {
        // Activity results get two entities on the same view: the activity launch and a
        // launcher_cards provider call with the activity method and a copy of the result's params.
        // Every other action type gets only the provider call built by convertToProviderEntity.
        if (eventResult.actionType == "activity") {
            val activityEntity = convertToActivityEntity(eventResult)

            val providerEntity = ContentProviderClickEntity()
            providerEntity.setUri("content://com.oplus.mydevices.authority.launcher_cards")
            providerEntity.setMethod("com.oplus.cardparser.activity")

            eventResult.params.forEach { (key, value) ->
                providerEntity.setParams(key, value)
            }

            request.dslCoder?.setOnClick(
                eventResult.viewId,
                activityEntity,
                providerEntity
            )
        } else {
            val providerEntity = convertToProviderEntity(eventResult)
            request.dslCoder?.setOnClickStartContentProvider(
                eventResult.viewId,
                providerEntity
            )
        }
    }

    /**
     * 绑定HeyThings详情页
     */
    fun bindHeyThingsDetailPage(request: DeviceRequest, viewId: String) {
        Logger2.forest.d(KEY_EVENT, requestId, "heyThingsDetailPageEvent")

        // A null or blank detail uri means no click is bound on the view at all.
        val deviceInfoUri = request.deviceInfo.detailUri
        if (deviceInfoUri.isNullOrBlank()) {
            Logger2.forest.d(KEY_EVENT, requestId, "heyThingsDetailPageEvent: device detail page is null")
            return
        }

        // When the installed smart-home app version is supported, the factory's smart-home click
        // is bound together with the bind-card click. Otherwise a launcher_cards provider call
        // with the HeyThings jump method is bound. It carries the smart-home package, the literal
        // ${host} text, the device id, the card spec and the detail uri.
        if (AppUtils.isSmartHomeVersionSupported(request.context)) {
            request.dslCoder?.setOnClick(
                viewId,
                ClickEntityFactory.createSmartHomeClick(
                    request.deviceInfo
                ),
                ClickEntityFactory.createBindCardClick(
                    request.card.spec, request.deviceInfo
                )
            )
        } else {
            val providerEntity = ContentProviderClickEntity()
            providerEntity.setUri("content://com.oplus.mydevices.authority.launcher_cards")
            providerEntity.setMethod("com.oplus.cardparser.heyThings.jump")
            providerEntity.setParams("com.oplus.cardparser.param.package", "com.heytap.smarthome")
            providerEntity.setParams("com.oplus.cardparser.params.host", "\${host}")
            providerEntity.setParams("com.oplus.cardparser.params.deviceId", request.deviceInfo.myDeviceId)
            providerEntity.setParams("com.oplus.cardparser.params.cardSpec", request.card.spec.spec.toString())
            providerEntity.setParams("com.oplus.cardparser.params.uri", deviceInfoUri)

            request.dslCoder?.setOnClickStartContentProvider(viewId, providerEntity)
        }
    }

    /**
     * 解析事件模型
     */
    fun parseEventModel(model: EventModel, devicePackageName: String): EventResult? {
        // Only click events are parsed. Any other event type returns null, and the mapNotNull in
        // onComplete drops it.
        val event = model.eventType
        Logger2.forest.d(
            KEY_EVENT, requestId,
            "viewId=${model.viewId},event=$event,action=${model.actionType}"
        )

        if (event != "click") {
            Logger2.forest.d(KEY_EVENT, requestId, "unknown event type:$event")
            return null
        }

        Logger2.forest.d(KEY_EVENT, requestId, "heyThingsDetailPageEvent model.actionType ${model.actionType}")

        // The two control types have their own parsers. Every other action type, including unknown
        // ones, goes to parseAction, which rejects an unknown type only after its uri check
        // passes.
        return when (model.actionType) {
            "heythings_control" -> parseHeyThingsControl(model)
            "op_synergy_control" -> parseSynergyControl(model, devicePackageName)
            else -> parseAction(model, devicePackageName)
        }
    }

    /**
     * 解析OP协同控制事件
     */
    fun parseSynergyControl(eventModel: EventModel, devicePackageName: String): EventResult? {
        // Each param value goes through valueParser substitution first, and null params count as
        // empty.
        val params = (eventModel.params ?: emptyMap<String, String>()).mapValues { (_, value) ->
            valueParser.substituteValue(value)
        }

        val paramsMap = HashMap<String, String>()
        paramsMap["did"] = request.deviceInfo.myDeviceId
        paramsMap["device_type"] = request.deviceInfo.deviceType.typeName
        // Event params are added after did and device_type, so an event param with either key
        // overrides the device value. For example, params {did=abc} make the JSON data carry
        // did=abc.
        paramsMap.putAll(params)

        val data = JsonUtils.toJson2(paramsMap)
        val eventResultParams = LinkedHashMap<String, String>()
        eventResultParams["com.oplus.cardparser.param.package"] = devicePackageName
        eventResultParams["com.oplus.cardparser.params.host"] = "\${host}"
        eventResultParams["com.oplus.cardparser.params.deviceId"] = request.deviceInfo.myDeviceId
        eventResultParams["com.oplus.cardparser.params.cardSpec"] = request.card.spec.spec.toString()
        data?.let {
            eventResultParams["com.oplus.cardparser.params.data"] = it
        }

        // The params are built before the method check, so an unknown action type discards them
        // and returns null. When called from parseEventModel, the type here is op_synergy_control,
        // which maps to the op ctrl method.
        val method = actionTypeToMethod(eventModel.actionType)
        if (method.isNullOrBlank()) {
            Logger2.forest.d(KEY_EVENT, requestId, "handlerEvent: unknown action type:${eventModel.actionType}")
            return null
        }

        // The package param is the device package, while the result's packageName is fixed to the
        // smart-home package.
        return EventResult(
            viewId = eventModel.viewId,
            uri = "content://com.oplus.mydevices.authority.launcher_cards",
            method = method,
            params = eventResultParams,
            packageName = "com.heytap.smarthome"
        )
    }

    /**
     * 解析HeyThings控制事件
     */
    fun parseHeyThingsControl(eventModel: EventModel): EventResult? {
        val params = (eventModel.params ?: emptyMap<String, String>()).mapValues { (_, value) ->
            valueParser.substituteValue(value)
        }

        val paramsMap = HashMap<String, String>()
        paramsMap["did"] = request.deviceInfo.myDeviceId
        paramsMap["pid"] = request.deviceInfo.deviceProductId
        // Same merge as the synergy path but with did and pid: an event param overrides either
        // key, then the whole map becomes the JSON data param.
        paramsMap.putAll(params)

        val data = JsonUtils.toJson2(paramsMap)
        val eventResultParams = LinkedHashMap<String, String>()
        // Unlike parseSynergyControl, both the package param and the result's package are the
        // smart-home package, so no device package is needed.
        eventResultParams["com.oplus.cardparser.param.package"] = "com.heytap.smarthome"
        eventResultParams["com.oplus.cardparser.params.host"] = "\${host}"
        eventResultParams["com.oplus.cardparser.params.deviceId"] = request.deviceInfo.myDeviceId
        eventResultParams["com.oplus.cardparser.params.cardSpec"] = request.card.spec.spec.toString()
        data?.let {
            eventResultParams["com.oplus.cardparser.params.data"] = it
        }

        val method = actionTypeToMethod(eventModel.actionType)
        if (method.isNullOrBlank()) {
            Logger2.forest.d(KEY_EVENT, requestId, "handlerEvent: unknown action type:${eventModel.actionType}")
            return null
        }

        return EventResult(
            viewId = eventModel.viewId,
            uri = "content://com.oplus.mydevices.authority.launcher_cards",
            method = method,
            params = eventResultParams,
            packageName = "com.heytap.smarthome"
        )
    }

    /**
     * 解析普通动作事件
     */
    fun parseAction(eventModel: EventModel, devicePackageName: String): EventResult? {
        // The event uri is substituted first. A null uri, or one that substitutes to blank, drops
        // the event before the action type is checked.
        val uri = eventModel.uri?.let { valueParser.substituteValue(it) }

        if (uri.isNullOrBlank()) {
            Logger2.forest.d(KEY_EVENT, requestId, "parseAction: event uri is blank")
            return null
        }

        val method = actionTypeToMethod(eventModel.actionType)
        if (method.isNullOrBlank()) {
            Logger2.forest.d(KEY_EVENT, requestId, "handlerEvent: unknown action type:${eventModel.actionType}")
            return null
        }

        // LinkedHashMap keeps insertion order, so params reach the click entity in this order:
        // package (only when the event names one), host placeholder, device id, card spec, uri,
        // optional method, then data.
        val params = LinkedHashMap<String, String>()
        eventModel.packageName?.let {
            params["com.oplus.cardparser.param.package"] = it
        }
        params["com.oplus.cardparser.params.host"] = "\${host}"
        params["com.oplus.cardparser.params.deviceId"] = request.deviceInfo.myDeviceId
        params["com.oplus.cardparser.params.cardSpec"] = request.card.spec.spec.toString()

        params["com.oplus.cardparser.params.uri"] = uri

        eventModel.method?.let {
            params["com.oplus.cardparser.params.method"] = it
        }

        // Data is the JSON of the substituted params when there is at least one, otherwise the raw
        // unsubstituted arg. A null arg leaves the data key out. For example, params {a=1} give
        // the JSON of {a=1}, and the arg is ignored.
        var data: String? = null
        val pMap = eventModel.params?.mapValues { (_, value) ->
            valueParser.substituteValue(value)
        }

        // 有参数时使用参数的JSON，否则使用事件的arg
        if (pMap != null && pMap.isNotEmpty()) {
            data = JsonUtils.toJson2(pMap)
        } else {
            data = eventModel.arg
        }

        if (data != null) {
            params["com.oplus.cardparser.params.data"] = data
        }

        // The result's packageName falls back to the device package when the event names none.
        return EventResult(
            viewId = eventModel.viewId,
            uri = "content://com.oplus.mydevices.authority.launcher_cards",
            method = method,
            params = params,
            packageName = eventModel.packageName ?: devicePackageName
        )
    }

    /**
     * 解析本地概览卡片事件
     *
     * 为指定View绑定详情页点击事件：
     * - HeyThings设备：绑定HeyThings详情页
     * - Synergy设备：设置跳转页面点击
     * - ContentProvider设备：设置详情面板点击
     * - 默认：设置设备详情页点击和卡片点击
     */
    fun parseLocalOverview(viewId: String) {
        // Binds the same detail-page click as addDetailPageEvent, with the same branch order, but
        // on the given view. A null device package aborts, and exceptions are logged instead of
        // thrown.
        try {
            Logger2.forest.d(KEY_EVENT, requestId, "parseLocalOverview start")

            // 获取设备包名
            val devicePkg = request.deviceInfo.packageName
            if (devicePkg == null) {
                Logger2.forest.e(KEY_EVENT, requestId, "parseLocalOverview: device package is null")
                return
            }

            when {
                request.deviceInfo.isSupportSmartHomeDevice ->
                    bindHeyThingsDetailPage(request, viewId = viewId)

                request.deviceInfo.isSynergyDevice ->
                    request.dslCoder?.setOnClick(
                        viewId,
                        ClickEntityFactory.createJumpClick(
                            request.card.spec, request.deviceInfo
                        )
                    )

                request.isContentProvider ->
                    request.dslCoder?.setOnClick(
                        viewId,
                        ClickEntityFactory.createStartPanelClick(
                            request.card.spec, request.deviceInfo
                        )
                    )

                else -> {
                    request.dslCoder?.setOnClick(
                        viewId,
                        ClickEntityFactory.createDeviceDetailPageClick(
                            devicePkg, request.deviceInfo
                        ),
                        ClickEntityFactory.createBindCardClick(
                            request.card.spec, request.deviceInfo
                        )
                    )
                }
            }
            Logger2.forest.d(KEY_EVENT, requestId, "parseLocalOverview event completed.")
        } catch (e: Exception) {
            Logger2.forest.e(KEY_EVENT, requestId, "parseLocalOverview error: ${e.message}")
        }
    }

    /**
     * KEY_CARD_DETAIL is the view id that onComplete binds the default detail click to.
     */
    companion object {
        // 日志常量
        private const val KEY_EVENT = "EventModelParser"

        // 事件相关常量
        private const val KEY_CARD_DETAIL = "card_to_detail"
    }
}
