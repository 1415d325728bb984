/*
 * Bridges device-card and product queries to an IoT platform SDK reached through smarthomeApi,
 * turning the SDK's callbacks into the plain Kotlin function callbacks of ProductActionContract.
 * init starts the SDK, stores its device manager in iotApi and wakes any thread blocked in
 * ensureSdkInitComplete, which waits on the same lock for up to two seconds. getUICard splits
 * devices by isSupportSmartHomeDevice: the smart-home group is queried by distinct product id and
 * the rest by model id. Each group's JSON card results become CardModel values through
 * DeviceMapper. For error code -111, the message is parsed as a JSON list of ids and turned back
 * into the matching devices before the caller's onError receives them.
 */
package com.oplus.mydevices.smarthome.action

import app.core.CollectionUtils
import app.core.Device
import app.core.DeviceMapper
import app.core.JsonUtils
import app.core.Logger2
import app.core.ProductActionContract
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.heytap.smarthome.iot.api.platform.IoTDeviceManagerApiNew
import com.heytap.smarthome.iot.api.platform.inter.DeviceWhiteListListenerNew
import com.heytap.smarthome.iot.api.platform.inter.GetUICardKeyCallbackNew
import com.heytap.smarthome.iot.api.platform.inter.BaseIoTCallback
import com.oplus.mydevices.domain.entities.model.CardModel
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.domain.entities.requestbean.ProductModelRequestBean
import com.oplus.mydevices.domain.entities.requestbean.ProductModelResponseBean
import com.oplus.mydevices.domain.entities.response.BaseResponse

/**
 * Holds the SDK handle and the init flag as shared state. The white-list and UI-key queries go
 * through iotApi, so they only reach the SDK after init has stored it. requestModelList instead
 * reads the manager from smarthomeApi at call time.
 */
class ProductAction(private val smarthomeApi: SmarthomeApi) : ProductActionContract {
    companion object
    private var iotApi: IoTDeviceManagerApiNew? = null
    /**
     * Set from initSdk's result while holding lock, but read without the lock in
     * ensureSdkInitComplete to decide whether to wait at all.
     */
    private var sdkInitComplete = false
    /**
     * Monitor for both the init block and the timed wait; notifyAll in init only reaches threads
     * already waiting on it.
     */
    private val lock = Object()
    override fun init(): Boolean {
        return synchronized(lock) {
            Logger2.debugWithTag("ProductAction", "init")
            // initSdk runs while holding the monitor, so a new caller of ensureSdkInitComplete
            // cannot start its wait until this block exits.
            val initResult = smarthomeApi.initSdk()
            iotApi = smarthomeApi.ioTDeviceManagerApiNew
            sdkInitComplete = initResult
            // Wakes every thread parked in ensureSdkInitComplete even when initResult is false, so
            // they stop waiting instead of running out the 2000 ms timeout.
            lock.notifyAll()
            initResult
        }
    }

    override fun requestModelList(
        category: Int,
        onStart: Function0<Unit>,
        onSuccess: Function1<ProductModelResponseBean, Unit>,
        onError: Function2<Int, String, Unit>,
    ) {
        val requestBean = ProductModelRequestBean(category)
        // Reads the manager from smarthomeApi on each call rather than from iotApi, and posts the
        // category bean to the access list endpoint.
        smarthomeApi.ioTDeviceManagerApiNew.postRequest(
            "/v1/c2s/access/about/list",
            requestBean,
            object : BaseIoTCallback<String?> {
                override fun onStart() {
                    Logger2.infoWithTag("ProductAction", "getModelList onStart: category=$category")
                    onStart.invoke()
                }

                override fun onSuccess(result: String?) {
                    // Parsing, and the choice between the caller's onSuccess and onError, happen
                    // in parseModelList; onComplete is only logged.
                    parseModelList(result as String?)
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    Logger2.warnTagged("ProductAction", "getModelList onError: category=$category, code=$errorCode,msg=$errorMsg")
                    // A null message is forwarded as an empty string, since the caller's onError
                    // takes a non-null String.
                    onError.invoke(errorCode, errorMsg?:"")
                }

                override fun onComplete() {
                    Logger2.infoWithTag("ProductAction", "getModelList onComplete: category=$category")
                }

                private fun parseModelList(result: String?) {
                    Logger2.infoWithTag("ProductAction", "getModelList onSuccess: category=$category")
                    val res =
                        if (result.isNullOrBlank()) null else try {
                            val gson =
                                GsonBuilder()
                                    .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                                    .create()
                            // The anonymous TypeToken keeps the generic type
                            // BaseResponse<ProductModelResponseBean> at runtime, so data is built
                            // as the bean rather than as a map.
                            gson.fromJson<BaseResponse<ProductModelResponseBean>>(result, object : TypeToken<BaseResponse<ProductModelResponseBean>>() {}.type)
                        } catch (e: Exception) {
                            Logger2.errorThrowable(e)
                            null
                        }
                    val data = res?.data
                    // A parsed envelope without data is handled like a parse failure, so each SDK
                    // success yields exactly one of the caller's onSuccess or onError.
                    if (data != null) {
                        onSuccess.invoke(data)
                    } else {
                        onError.invoke(-2, "")
                    }
                    Logger2.debugWithTag("ProductAction", "onSuccess: category=$category,res=$result")
                }
            },
        )
    }

    override fun getSupportProducts(
        onSuccess: Function1<List<*>, Unit>,
        onError: Function2<Int, String, Unit>,
    ) {
        Logger2.debugWithTag("ProductAction", "getSupportProducts")
        // If init has not stored iotApi yet, the safe call skips the request and neither of the
        // caller's callbacks fires.
        iotApi?.getDeviceWhiteList(
            object : DeviceWhiteListListenerNew {
                override fun onSuccess(models: MutableList<*>?) {
                    Logger2.debugWithTag("ProductAction", "getSupportProducts onSuccess: ")
                    // A null white list is passed on as an empty list.
                    onSuccess.invoke((models ?: emptyList<Any>()))
                }

                override fun onError(errorCode: Int, errorMsg: String) {
                    Logger2.debugWithTag("ProductAction", "getSupportProducts onError: ")
                    // handleErrorCode sees each platform error code before the caller's onError
                    // does.
                    smarthomeApi.handleErrorCode(errorCode)
                    onError.invoke(errorCode, errorMsg)
                }

                override fun onStart() {
                    Logger2.debugWithTag("ProductAction", "getSupportProducts onStart: ")
                }

                override fun onComplete() {
                    Logger2.debugWithTag("ProductAction", "getSupportProducts onComplete: ")
                }
            },
        )
    }

    override fun getUICard(
        devices: List<Device>,
        cardSpec: CardSpec,
        onStart: Function0<Unit>,
        onSuccess: Function1<List<CardModel>, Unit>,
        onError: Function3<List<Device>, Int, String, Unit>,
    ) {
        Logger2.debugWithTag("ProductAction", "getUICard devices = $devices")
        // onStart fires once for the whole request, before any wait. onSuccess and onError may
        // each fire once per device group below, or not at all for a group with no devices.
        onStart.invoke()
        // Blocks the calling thread for up to 2000 ms if init has not finished, then continues
        // whether or not it did.
        ensureSdkInitComplete()
        // The smart-home and local groups are requested independently and each delivers its own
        // partial card list, so a caller wanting all cards combines the two deliveries.
        requestSmartHomeDeviceUI(devices, cardSpec, onSuccess, onError)
        requestLocalDeviceUI(devices, cardSpec, onSuccess, onError)
    }

    fun ensureSdkInitComplete() {
        Logger2.debugWithTag("ProductAction", "ensureSdkInitComplete isSdkInitComplete $sdkInitComplete")
        if (!sdkInitComplete) {
            synchronized(lock) {
                try {
                    // wait(2000) returns on notifyAll from init or after the timeout, and the flag
                    // is not checked again, so a single timeout is the longest this method waits.
                    lock.wait(2000)
                } catch (e: Exception) {
                    // An interrupt or other failure is only logged, and the caller proceeds as if
                    // the wait had ended.
                    Logger2.errorTagged("ProductAction", "wait init error")
                }
            }
        }
    }

    fun getHeyThingsUIData(
        products: List<String>,
        cardSpec: CardSpec,
        onSuccess: Function1<List<CardModel>, Unit>,
        onError: Function2<Int, String, Unit>,
    ) {
        Logger2.debugWithTag("ProductAction", "getHeyThingsUIData: cardSpec=$cardSpec,products=$products")
        // Requests UI card data keyed by product id for cardSpec.spec; a null iotApi means no
        // request and no callback.
        iotApi?.getHeythingsUICardKey(
            products,
            cardSpec.spec,
            object : GetUICardKeyCallbackNew {
                override fun onStart() {
                    Logger2.debugWithTag("ProductAction", "getHeyThingsUIData onStart:cardSpec=$cardSpec,products=$products ")
                }

                override fun onSuccess(resultMap: Map<*, *>) {
                    Logger2.debugWithTag("ProductAction", "getHeyThingsUIData onSuccess: cardSpec=$cardSpec resultMap keys=${resultMap.keys}")
                    // Keys and values are cast to String, so any other type throws inside the
                    // callback. Entries that DeviceMapper cannot turn into a CardModel are
                    // dropped: three keys with one bad JSON value give a list of two.
                    val models = resultMap.mapNotNull { entry ->
                        val productId = entry.key as String
                        val result = entry.value as String
                        Logger2.debugWithTag(
                            "ProductAction",
                            "getHeyThingsUIData onSuccess: $productId:$cardSpec:$result",
                        )
                        DeviceMapper.toCardModel(result, productId, cardSpec)
                    }
                    onSuccess.invoke(models)
                }

                override fun onComplete() {
                    Logger2.debugWithTag("ProductAction", "getHeyThingsUIData uiDataCallback onComplete: ")
                }

                override fun onError(errorCode: Int, errorMsg: String) {
                    Logger2.debugWithTag("ProductAction", "getHeyThingsUIData onError: code=$errorCode,msg=$errorMsg")
                    smarthomeApi.handleErrorCode(errorCode)
                    onError.invoke(errorCode, errorMsg)
                }
            },
        )
    }

    fun getLocalDeviceUIData(
        devices: List<Device>,
        cardSpec: CardSpec,
        onSuccess: Function1<List<CardModel>, Unit>,
        onError: Function2<Int, String, Unit>,
    ) {
        Logger2.debugWithTag("ProductAction", "getLocalDeviceUIData: cardSpec=$cardSpec,modelIds=${devices.map { it.deviceModelId }}")
        // Requests by model id, which may repeat when several devices share a model; results come
        // back keyed by model id.
        val models = devices.map { it.deviceModelId }
        iotApi?.getOtherUICardKey(
            models,
            cardSpec.spec,
            object : GetUICardKeyCallbackNew {
                override fun onStart() {
                    Logger2.debugWithTag("ProductAction", "getLocalDeviceUIData onStart:cardSpec=$cardSpec,modelIds=$models ")
                }

                override fun onSuccess(resultMap: Map<*, *>) {
                    Logger2.debugWithTag("ProductAction", "getLocalDeviceUIData onSuccess:cardSpec=$cardSpec keys=${resultMap.keys}")
                    val cardModels = mutableListOf<CardModel>()
                    resultMap.forEach { entry ->
                        val modelId = entry.key as String
                        val resultJson = entry.value as String
                        // Maps each model id to the product id of its first device, so devices
                        // (m1, p1) and (m1, p2) give m1 → p1.
                        val modelToProductMap = devices.groupBy { it.deviceModelId }.mapValues { it.value.firstOrNull()?.deviceProductId }
                        // An entry whose model id is not among the devices, or whose first device
                        // has no product id, is skipped. So is an entry the mapper rejects.
                        val productId = modelToProductMap[modelId] ?: return@forEach
                        val cardModel = DeviceMapper.toCardModel(resultJson, productId, cardSpec) ?: return@forEach
                        cardModels.add(cardModel)
                    }
                    onSuccess.invoke(cardModels)
                }

                override fun onComplete() {
                    Logger2.debugWithTag("ProductAction", "getLocalDeviceUIData uiDataCallback onComplete: ")
                }

                override fun onError(errorCode: Int, errorMsg: String) {
                    Logger2.errorTagged(
                        "ProductAction",
                        "getLocalDeviceUIData onError：code=$errorCode,$errorMsg,cardSpec=$cardSpec,models=$models ",
                    )
                    smarthomeApi.handleErrorCode(errorCode)
                    // For -111, the message is parsed as a JSON list of model ids and replaced by
                    // a JSON list of product ids, so ["m1"] becomes ["p1"]. The layer above can
                    // then match devices by product id.
                    if (errorCode == -111) {
                        val productIds = getProductIdByModel(devices, errorMsg)
                        JsonUtils.toJson2(productIds)?.let { productsJson ->
                            onError.invoke(errorCode, productsJson)
                        }
                    } else {
                        onError.invoke(errorCode, errorMsg)
                    }
                }
            },
        )
    }

    fun getProductIdByModel(
        devices: List<Device>,
        errorMsg: String,
    ): List<String> {
        // Blank or malformed JSON yields no ids, so the method returns an empty list rather than
        // throwing.
        val modelIds = if (errorMsg.isBlank()) null else try {
            val gson =
                GsonBuilder()
                    .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                    .create()
            gson.fromJson<List<String>>(errorMsg, object : TypeToken<List<String>>() {}.type)
        } catch (e: Exception) {
            Logger2.errorThrowable(e)
            null
        }
        // Each model id takes the product id of the first device with that model, and ids that
        // match no device are dropped.
        val productIds = modelIds?.mapNotNull { modelId ->
            devices.find { it.deviceModelId == modelId }?.deviceProductId
        }
        Logger2.debugWithTag("ProductAction", "getProductIdByModel")
        return productIds ?: emptyList()
    }

    fun requestLocalDeviceUI(
        devices: List<Device>,
        cardSpec: CardSpec,
        onSuccess: Function1<List<CardModel>, Unit>,
        onError: Function3<List<Device>, Int, String, Unit>,
    ) {
        // modelIds
        val localDevices = devices.filter { !it.isSupportSmartHomeDevice }
        val unsupportedProducts = localDevices.map { it.deviceModelId }
        Logger2.debugWithTag("ProductAction", "requestLocalDeviceUI: $unsupportedProducts")
        // With no local devices nothing is requested, and neither callback fires for this group.
        if (unsupportedProducts.isNotEmpty()) {
            getLocalDeviceUIData(
                localDevices,
                cardSpec,
                onSuccess = { cardModel ->
                    Logger2.debugWithTag("ProductAction", "requestLocalDeviceUI cardModel = $cardModel")
                    onSuccess.invoke(cardModel)
                },
                onError = { errorCode, errorMsg ->
                    Logger2.debugWithTag("ProductAction", "requestLocalDeviceUI onError:$errorCode,$errorMsg ")
                    if (errorCode == -111) {
                        // Holds the product-id list that getLocalDeviceUIData placed in the -111
                        // message. Blank or malformed text leaves null, so the filter below
                        // matches no device.
                        val modelIds =
                            if (errorMsg.isBlank()) {
                                null
                            } else {
                                try {
                                    GsonBuilder()
                                        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                                        .create()
                                        .fromJson<List<String>>(errorMsg, object : TypeToken<List<String?>?>() {}.type)
                                } catch (e: Exception) {
                                    Logger2.errorThrowable(e)
                                    null
                                }
                            }
                        // Filters the full devices list, not only localDevices, keeping each
                        // device whose product id appears in the parsed list.
                        onError.invoke(
                            devices.filter { modelIds?.contains(it.deviceProductId) == true },
                            errorCode,
                            errorMsg,
                        )
                    } else {
                        // Any other error is attributed to every local device of the request.
                        onError.invoke(localDevices, errorCode, errorMsg)
                    }
                },
            )
        }
    }

    fun requestSmartHomeDeviceUI(
        devices: List<Device>,
        cardSpec: CardSpec,
        onSuccess: Function1<List<CardModel>, Unit>,
        onError: Function3<List<Device>, Int, String, Unit>,
    ) {
        //productIds
        val smarthomeDevices = devices.filter { it.isSupportSmartHomeDevice }
        // Request ids come from CollectionUtils.distinct applied to the product ids of the smart-home devices, and the
        // fallback error filter below matches against this same list.
        val smarthomeProducts = CollectionUtils.distinct(smarthomeDevices.map { it.deviceProductId })
        Logger2.debugWithTag("ProductAction", "requestSmartHomeDeviceUI: $smarthomeProducts")
        // An empty id list, meaning no smart-home devices, sends no request and fires no callback
        // for this group.
        if (smarthomeProducts.isNotEmpty()) {
            getHeyThingsUIData(
                smarthomeProducts,
                cardSpec,
                onSuccess = { cardModel ->
                    Logger2.debugWithTag("ProductAction", "requestSmartHomeDeviceUI onSuccess")
                    onSuccess.invoke(cardModel)
                },
                onError = { errorCode, errorMsg ->
                    Logger2.debugWithTag("ProductAction", "requestSmartHomeDeviceUI onError:$errorCode,$errorMsg ")
                    if (errorCode == -111) {
                        // For -111, the message is parsed as a JSON list of product ids. Blank or
                        // malformed text gives null and an empty device list for onError.
                        val unsupportedProducts =
                            if (errorMsg.isBlank()) {
                                null
                            } else {
                                try {
                                    GsonBuilder()
                                        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                                        .create()
                                        .fromJson<List<String>>(errorMsg, object : TypeToken<List<String?>?>() {}.type)
                                } catch (e: Exception) {
                                    Logger2.errorThrowable(e)
                                    null
                                }
                            }
                        // For example, ids ["p2"] with devices on p1, p2 and p2 select both p2
                        // devices.
                        val deviceInfos = devices.filter { unsupportedProducts?.contains(it.deviceProductId) == true }
                        onError.invoke(deviceInfos, errorCode, errorMsg)
                    } else {
                        // Other errors report every device whose product id was requested: all
                        // devices on p1 or p2 when smarthomeProducts is [p1, p2].
                        onError.invoke(
                            devices.filter { smarthomeProducts.contains(it.deviceProductId) },
                            errorCode,
                            errorMsg,
                        )
                    }
                },
            )
        }
    }
}
