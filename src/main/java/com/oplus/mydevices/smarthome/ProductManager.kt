/*
 * Keeps a product whitelist, decides which card sizes a device can show, and fetches card data and
 * model lists, all through the injected ProductActionContract. create() registers the time
 * listener, initialises productAction and starts the first whitelist load. release() removes the
 * listener and cancels the shared coroutine scope, which is never replaced. The whitelist is
 * fetched from the server, mapped to product info and stored in the DeviceManager.
 * isSupportCardSpec reads it back when a device declares no card types of its own. Model lists are
 * served from ProductModelStore first, then refreshed from the server.
 */
package com.oplus.mydevices.smarthome

import android.util.Log
import app.core.CardDataConverter
import app.core.CardModelConfig
import app.core.Device
import app.core.DeviceManager
import app.core.JsonUtils
import app.core.LocalCardCompat
import app.core.Logger2
import app.core.ProductActionContract
import app.core.ProductManagerApi
import app.core.ProductModelStore
import app.core.DeviceMapper
import com.heytap.mydevices.common.utils.SmartEngineCompat
import com.heytap.mydevices.core.receiver.TimeReceiver
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.model.CardModel
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.domain.entities.model.ProductInfoKt.equalIgnoreOrder
import com.oplus.mydevices.domain.entities.requestbean.ProductModelResponseBean
import com.heytap.smarthome.iot.api.platform.bean.WhiteListBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ProductManager(
    private val productAction: ProductActionContract,
    private val modelConfig: ProductModelStore,
    private val productWhiteListConfig: DeviceManager,
    private val cardModelConfig: CardModelConfig,
    private val timeReceiver: TimeReceiver,
    private val smartEngineCompat: SmartEngineCompat,
    private val localCardCompat: LocalCardCompat = LocalCardCompat(smartEngineCompat),
) : ProductManagerApi {
    /**
     * Each time change launches updateWhiteList again. Once a load has succeeded, the
     * isLoadedFromServer check makes these calls return early, so they only matter while no load
     * has succeeded yet.
     */
    private fun createTimeChangedListener() = object : TimeReceiver.TimeListener {
        override fun onTimeChanged() {
            getScope().launch {
                updateWhiteList()
            }
        }
    }

    /**
     * Fallback table used by isSupportCardSpec when engine features are unavailable. Because &&
     * binds tighter than ||, LAMP and AIR_CONDITIONER always accept SMALL. They accept MEDIUM only
     * if supportsAbove1212() is true and shortcuts exist. For example, a LAMP with no shortcuts
     * asking for MEDIUM gets false. Types not listed support nothing.
     */
    fun isCardSpecSupported(device: Device, cardSpec: CardSpec): Boolean =
        when (device.deviceType) {
            DeviceType.TV, DeviceType.HEADSET -> {
                cardSpec == CardSpec.SMALL || (cardSpec == CardSpec.MEDIUM && device.deviceShortCuts
                    .isNotEmpty())
            }

            DeviceType.CAMERA, DeviceType.PENCIL, DeviceType.WRISTBAND, DeviceType.WATCH -> {
                cardSpec == CardSpec.SMALL
            }

            DeviceType.BT_AIRPODS -> {
                true
            }

            DeviceType.CAR -> {
                cardSpec == CardSpec.SMALL || cardSpec == CardSpec.LARGE
            }

            DeviceType.LAMP, DeviceType.AIR_CONDITIONER -> {
                cardSpec == CardSpec.MEDIUM && smartEngineCompat.supportsAbove1212() && device.deviceShortCuts
                    .isNotEmpty() || cardSpec == CardSpec.SMALL
            }

            else -> false
        }

    /**
     * Set only in the whitelist success callback and never reset, so each instance stores at most
     * one successful server result.
     */
    private var isLoadedFromServer = false
    /**
     * Lazy so the same listener object is passed to addListener in create and removeListener in
     * release.
     */
    val timeChangedListener: TimeReceiver.TimeListener by lazy {
        createTimeChangedListener()
    }

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others launched here.
     */
    private var scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun getScope() = scope

    override fun create() {
        Logger2.forest.debugWithTag(TAG, "create")
        timeReceiver.addListener(timeChangedListener)
        productAction.init()
        getScope().launch {
            updateWhiteList()
        }
    }

    override fun release() {
        Logger2.forest.debugWithTag(TAG, "release")
        timeReceiver.removeListener(timeChangedListener)
        try {
            // Cancels the scope's job and every coroutine launched on it, including pending
            // whitelist and card requests.
            scope.coroutineContext.cancel()
        } catch (e: Exception) {
            Logger2.forest.errorWithTag(TAG, "release: ", e)
        }
    }

    /**
     * The flag check happens before the request and is set only asynchronously on success. Calls
     * that overlap before the first success can therefore each send a request.
     */
    override fun updateWhiteList() {
        // 仅在可以使用智能引擎能力时才加载白名单
        if (!smartEngineCompat.canUseEngineFeature()) {
            Logger2.forest.debugWithTag(TAG, "no need to load whitelist")
            return
        }
        if (isLoadedFromServer) {
            Logger2.forest.debugWithTag(TAG, "updateWhiteList: isLoadedFromServer=true")
            return
        }
        Logger2.forest.infoWithTag(TAG, "updateWhiteList")
        productAction.init()
        productAction.getSupportProducts(onSuccess = {
            getScope().launch {
                //此处可以转换后再存本地
                val productListInfo = it.map { bean -> DeviceMapper.toProductInfo(bean as WhiteListBean) }
                // Set before the comparison below, so even an unchanged list counts as loaded and
                // stops later reloads.
                isLoadedFromServer = true
                Logger2.forest.infoWithTag(
                    TAG, "updateWhiteList: onSuccess, ${JsonUtils.toJson2(productListInfo)}"
                )
                // Skips the write only when the store is connected and holds the same products in
                // any order. Otherwise the list replaces the stored devices.
                if (productWhiteListConfig.isConnected() && equalIgnoreOrder(
                        productWhiteListConfig.getDevices(), productListInfo
                    )
                ) return@launch
                productWhiteListConfig.setDevices(productListInfo)
            }
        }, onError = { code, msg ->
            Logger2.forest.warnWithTag(TAG, "updateWhiteList: load from server error: code=$code,msg=$msg")
        })
    }

    override fun getCardData(
        devices : List<Device>,
        cardSpec: CardSpec,
        onStart: () -> Unit,
        onError: (List<Device>, Int, String) -> Unit,
        onSuccess: (List<CardModel>) -> Unit
    ) {
        // Non-standard specs are built locally with LocalCardCompat. On this path onStart and
        // onError are never called. Devices whose card model comes back null are dropped, and
        // onSuccess still fires, possibly with an empty list.
        if (!CardDataConverter.isStandardSpec(cardSpec)) {
            getScope().launch {
                Logger2.forest.debugWithTag(TAG, "getCardData isSupportStandard")
                val localCards: MutableList<CardModel> = ArrayList<CardModel>()
                for (sw in devices) {
                    val cardModel = localCardCompat.createCardModel(cardSpec, sw)
                    if(cardModel!=null){
                        localCards.add(cardModel)
                    }
                }
                onSuccess.invoke(localCards)
            }
        } else {
            Logger2.forest.debugWithTag(TAG, "getCardData product size=${devices.size}")
            getScope().launch {
                Logger2.forest.debugWithTag(TAG, "getCardData: start getUiCard in workScope")
                // On success the models are recorded in cardModelConfig before the caller sees
                // them.
                productAction.getUICard(
                    devices,
                    cardSpec,
                    onStart,
                    onSuccess = { cardModels ->
                        cardModelConfig.recordCardModelLoaded(cardModels)
                        onSuccess.invoke(cardModels)
                    },
                    onError = { devices, code, msg ->
                        Logger2.forest.debugWithTag(TAG, "getCardData: $code:$msg")
                        onError.invoke(devices, code, msg)
                    })
            }
        }
    }

    override fun isSupportCardSpec(
        device: Device,
        cardSpec: CardSpec
    ): Boolean {
        Logger2.forest.debugWithTag(
            TAG, "isSupportCardSp ${device.isSupportBlueToothDevice} " +
                    "${smartEngineCompat.canUseEngineFeature()} ${device.isSupportSmartHomeDevice}"
        )

        // Checks in order: bluetooth devices allow only SMALL. Without engine features the local
        // table decides. With them, CAR with LARGE is always allowed, then the device's own card
        // types, then the whitelist entry.
        return if (device.isSupportBlueToothDevice) {
            //蓝牙设备只支持小卡片
            cardSpec == CardSpec.SMALL
        } else {
            if (!smartEngineCompat.canUseEngineFeature()) {
                isCardSpecSupported(device, cardSpec)
            } else {
                //车机支持大卡片
                if (device.deviceType == DeviceType.CAR && cardSpec == CardSpec.LARGE) {
                    return true
                }
                //支持uicard特性的设备，直接判断卡片类型
                if (device.isSupportSmartHomeDevice) {
                    device.isSupportCardType(cardSpec)
                } else {
                    //匹配不到支持uicard特性，需要根据白名单中的产品信息来判断
                    val productInfo = productWhiteListConfig.getProductInfo(device)
                    (device as DeviceInfo).supportCardType =
                        productInfo?.supportUiCardUseSpecs ?: 0
                    Log.d(TAG, "isSupportCardSpec: ${device.deviceModelId} " +
                            "${productInfo?.supportUiCardUseSpecs.toString()} ")

                    device.isSupportCardType(cardSpec)
                }
            }
        }
    }

    override fun getModelList(
        category:Int,
        onStart:()->Unit,
        onSuccess : (data: ProductModelResponseBean) -> Unit,
        onError : (code: Int, msg: String) -> Unit
    ) {
        // A cached list is delivered at once. If the server then returns something unequal,
        // onSuccess runs a second time with the new data. With no cache, any non-null server
        // result differs, so it is both delivered and saved.
        val localCache = modelConfig.getModelList(category) // 用于判断是否数据相同
        if(localCache != null){
            Logger2.forest.debugWithTag(TAG, "getModelList from cache")
            onSuccess.invoke(localCache)
        }
        getScope().launch {
            productAction.requestModelList(category,
                onStart,
                onSuccess = {
                    if(it != localCache){
                        onSuccess.invoke(it)
                        // Saved only after the caller is notified; identical server data leaves
                        // the cache untouched.
                        modelConfig.saveModelList(category,it)
                    }else{
                        Logger2.forest.debugWithTag(TAG,"It is the same data and there is no need to update local data.")
                    }
                },
                onError = onError)
        }
    }

    companion object {
        private const val TAG = "ProductManager"
    }
}
