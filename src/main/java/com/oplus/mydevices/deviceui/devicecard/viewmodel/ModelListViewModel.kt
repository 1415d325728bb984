/*
 * Loads the product models for one support category and exposes them to a screen as a list of sub
 * types. init sets the category code and context. loadModelList then queries the data source on
 * the IO dispatcher and posts either a single negative status code or the visible sub types to
 * modelListLiveData. The successful response is kept in productResponse, which getModelNames reads
 * afterwards to fill each sub type's section, so it returns nothing until a success has arrived.
 */
package com.oplus.mydevices.deviceui.devicecard.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.CardsDataSource
import app.core.Logger2
import app.core.StringRes
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.APPFeatureUtils
import com.heytap.mydevices.common.utils.DevicePropUtils
import com.oplus.mydevices.domain.entities.model.SupportCategoryCode
import com.oplus.mydevices.domain.entities.requestbean.BrandModelBean
import com.oplus.mydevices.domain.entities.requestbean.ModelBean
import com.oplus.mydevices.domain.entities.requestbean.ProductModelResponseBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ModelListViewModel(val usecase: CardsDataSource) : ViewModel() {

    companion object {
        private const val TAG = "ModelListViewModel"

        /**
         * Status values are negative, so a one-element list holding one of them can be told apart
         * from a list of sub types, which are 1 to 4 in getCategoryTitle.
         */
        const val LOAD_SUCCESS = -1

        const val LOAD_FAILURE_UNLOGIN = -2

        const val LOAD_FAILURE_UNAUTHORIZED = -3

        const val LOAD_FAILURE_OTHER = -4
    }

    /**
     * Null until a success arrives; for headsets it holds the AirPods entry as well.
     */
    private var productResponse: ProductModelResponseBean? = null

    /**
     * Set on success and never reset, so afterwards the start and error callbacks post nothing, on
     * this load or any later one.
     */
    private var isCompleted = false

    /**
     * Category code passed to the query and compared with HEADSET and HEALTH; stays -1 until init
     * is called.
     */
    private var resultCode: Int = -1
    /**
     * Application context until init supplies another; used for string lookups and the feature
     * check.
     */
    private var context: Context = BaseApplication.context

    val modelListLiveData = MutableLiveData<List<Int>>()

    /**
     * Must run before loadModelList, because the query and the headset and health branches read
     * resultCode.
     */
    fun init(context: Context, resultCode: Int) {
        this.context = context
        this.resultCode = resultCode
    }

    fun loadModelList() {
        viewModelScope.launch(Dispatchers.IO) {
            Logger2.logger.info(TAG, "loadModelList")
            usecase.queryProductModels(
                resultCode,
                {
                    Logger2.logger.info(TAG, "loadModelList: start isCompleted=${isCompleted}")
                    // Posts the LOAD_SUCCESS status only while no response has been stored, so it
                    // cannot replace a list already shown.
                    if (!isCompleted) {
                        modelListLiveData.postValue(listOf(LOAD_SUCCESS))
                    }
                },
                { response ->
                    Logger2.logger.info(TAG, "loadModelList: onSuccess")
                    isCompleted = true
                    productResponse = response
                    // Each detail entry contributes its sub type in response order, with
                    // duplicates kept.
                    var subTypeList = response.productAboutDetailVOS.map { model ->
                        model.subType
                    }

                    // Sub type 3 is hidden when the device property check applies
                    subTypeList = subTypeList.filterNot { subType ->
                        DevicePropUtils.isTabletDevice() && subType == 3
                    }
                    // Headsets additionally offer the built-in AirPods models (sub type 4)
                    if (resultCode == SupportCategoryCode.HEADSET.code) {
                        // The copy appends the AirPods entry so that getModelNames can look up
                        // names alongside the server entries; the received response itself is not
                        // changed.
                        productResponse = response.copy(
                            productAboutDetailVOS = response.productAboutDetailVOS + getAirPodsModels()
                        )
                        // For example, a tablet receiving sub types [1, 2, 3] for the headset
                        // category posts [1, 2, 4].
                        subTypeList = subTypeList + 4
                    }
                    modelListLiveData.postValue(subTypeList)
                },
                { code: Int, msg: String ->
                    Logger2.logger.info(
                        TAG,
                        "loadModelList: onError isCompleted=$isCompleted,code=$code,msg=$msg"
                    )
                    // An error arriving after a success is ignored; -101 and 412 get their own
                    // statuses, and any other code becomes LOAD_FAILURE_OTHER.
                    if (!isCompleted) {
                        when (code) {
                            -101 -> modelListLiveData.postValue(listOf(LOAD_FAILURE_UNLOGIN))
                            412 -> modelListLiveData.postValue(listOf(LOAD_FAILURE_UNAUTHORIZED))
                            else -> modelListLiveData.postValue(listOf(LOAD_FAILURE_OTHER))
                        }
                    }
                }
            )
        }
    }

    fun getModelNames(subType: Int): List<String> {
        // Takes the first entry whose sub type matches and maps its products to names; no
        // response, no match or null products give an empty list.
        var deviceModels = productResponse?.productAboutDetailVOS?.firstOrNull { model ->
            model.subType == subType
        }?.productAbouts?.map { model ->
            model.productName
        } ?: emptyList()
        // The extra health name is appended for whatever sub type is asked, whenever the feature
        // is on and the category is HEALTH.
        if (APPFeatureUtils.isInterconnectAwSupported(context) && resultCode == SupportCategoryCode.HEALTH.code) {
            deviceModels =
                deviceModels + context.getString(StringRes.health_extra_model)
        }
        return deviceModels
    }

    fun getCategoryTitle(subType: Int): String {
        return when (subType) {
            1 -> context.getString(StringRes.phone_title)
            2 -> context.getString(StringRes.tablet_title)
            3 -> context.getString(StringRes.health_ring_title)
            // Sub type 4 reaches the list only through the headset branch in loadModelList; any
            // unknown sub type gets an empty title.
            4 -> context.getString(StringRes.airpods_title)
            else -> ""
        }
    }


    /**
     * Builds a new one-entry list on each call, holding eight fixed models with ids "0" to "7".
     */
    fun getAirPodsModels(): List<BrandModelBean> {
        return listOf(
            BrandModelBean(
                4,
                7,
                mutableListOf(
                    ModelBean("0", "AirPods 1", "AirPods 1"),
                    ModelBean("1", "AirPods 2", "AirPods 2"),
                    ModelBean("2", "AirPods 3", "AirPods 3"),
                    ModelBean("3", "AirPods 4", "AirPods 4"),
                    ModelBean("4", "AirPods Pro 1", "AirPods Pro 1"),
                    ModelBean("5", "AirPods Pro 2", "AirPods Pro 2"),
                    ModelBean("6", "AirPods Pro 3", "AirPods Pro 3"),
                    ModelBean("7", "AirPods Max", "AirPods Max"),
                )
            )
        )
    }

}
