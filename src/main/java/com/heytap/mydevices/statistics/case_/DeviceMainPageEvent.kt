/*
 * Sends device main page usage events and device inventory figures to a statistics service. Each
 * public method builds a map of string keys and hands it to the lazily created
 * DeviceMainPageStatistics inside a coroutine on one shared IO scope, so callers return at once.
 * The scope uses a SupervisorJob, so one failing report does not cancel other reports. Some
 * reports are rate limited: the device breakdowns ask DailyEventHelper about a fixed event id, and
 * the empty-device report keeps its last upload day in shared preferences.
 */
package com.heytap.mydevices.statistics.case_

import kotlinx.coroutines.Dispatchers
import android.content.Context
import android.text.TextUtils
import app.core.AddressMasker
import app.core.Logger2
import app.core.SharedPreferenceManager
import kotlinx.coroutines.SupervisorJob
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.statistics.Statistics
import com.oplus.mydevices.domain.entities.cards.QuickCardDeviceData
import com.oplus.mydevices.domain.entities.model.SupportCategoryCode
import com.oplus.mydevices.domain.entities.plugin.PanelDevice
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object DeviceMainPageEvent {

    private val TAG = DeviceMainPageEvent.javaClass.simpleName

    private const val SP_NAME = "device_main_page"
    private const val SP_KEY_UPLOAD_EMPTY_TIME = "key_upload_empty_time"

    private const val KEY_TYPE = "key_type"
    private const val KEY_COUNT = "key_count"
    private const val KEY_ENTER_FROM = "key_enter_from"

    private const val KEY_STAY_TIME = "stay_time"
    private const val KEY_EXPOSURE_LENGTH = "exposure_length"

    private const val KEY_TYPE_LIST = "key_type_list"
    private const val KEY_MODELID_LIST = "key_modelid_list"
    private const val KEY_DEVICE_TYPE = "device_type"
    private const val KEY_DEVICE_COUNT = "count"

    private const val KEY_DELETE_TYPE = "delete_type"
    private const val KEY_DELETE_CODE = "delete_res_code"
    private const val KEY_DELETE_MSG = "delete_res_msg"
    private const val KEY_MENU_TYPE = "menu_type"
    private const val CARD_MENU_NAME_HIDE = "hide"
    private const val CARD_MENU_NAME_DELETE = "delete"

    private const val MODELS_AIRPODS = "067410"
    private const val MODELS_3BTDEVICE = "sAlm"

    const val RESULT_OK = 0
    const val RESULT_FAIL = 1
    const val ERROR_TYPE_DEFAULT = 1
    const val ERROR_TYPE_FAIL = 2

    /**
     * Built from BaseApplication.context when the object is first initialized, so the application
     * context must already be set before any method here is called.
     */
    private val dailyEventHelper = DailyEventHelper(BaseApplication.context)

    /**
     * Every report below is launched here on Dispatchers.IO. With the SupervisorJob, a child that
     * throws does not cancel the scope or the other reports.
     */
    private val workScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Created on first use inside a launched coroutine. Each caller uses ?.let, so when create
     * yields null the report is skipped without an error.
     */
    private val deviceMainPageStatistics by lazy { Statistics.create(DeviceMainPageStatistics::class.java) }

    /**
     * Duration is passed as a raw Long, but the result code is turned into a string, so the map
     * mixes value types.
     */
    fun addDeviceTime(type: String, time: Long, result: Int) {
        workScope.launch {
            deviceMainPageStatistics?.let {
                it.addDeviceTime(
                    mapOf(
                        "type" to type,
                        "duration_ms" to time,
                        "result" to result.toString()
                    )
                )
            }
        }
    }

    /**
     * Shares the clickCardMenu event with clickCardHideMenu. The fixed menu_type value "delete"
     * tells the two apart, and only this variant carries the delete type and the result code and
     * message.
     */
    fun clickCardDeleteMenu(type: String, deleteType: String, resCode: Int, resMsg: String) {
        workScope.launch {
            val map = mapOf(
                "device_type" to type,
                "delete_type" to deleteType,
                "delete_res_code" to resCode.toString(),
                "delete_res_msg" to resMsg,
                "menu_type" to CARD_MENU_NAME_DELETE
            )
            deviceMainPageStatistics?.let {
                it.clickCardMenu(map)
            }
        }
    }

    fun clickCardHideMenu(type: String) {
        workScope.launch {
            val map = mapOf(
                "device_type" to type,
                "menu_type" to CARD_MENU_NAME_HIDE
            )
            deviceMainPageStatistics?.let {
                it.clickCardMenu(map)
            }
        }
    }

    // 点击“查看支持设备”
    fun clickToSeeSupportDevice() {
        workScope.launch {
            deviceMainPageStatistics?.let {
                it.clickToSeeSupportDevice(emptyMap())
            }
        }
    }

    /**
     * The result argument is sent as error_type in string form, for example ERROR_TYPE_FAIL
     * becomes "2".
     */
    fun deviceIconError(type: String, cardType: String, desc: String, result: Int) {
        workScope.launch {
            deviceMainPageStatistics?.let {
                it.deviceIconError(
                    mapOf(
                        "device_type" to type,
                        "card_type" to cardType,
                        "card_desc" to desc,
                        "error_type" to result.toString()
                    )
                )
            }
        }
    }

    fun deviceNoNameCount(type: String) {
        workScope.launch {
            deviceMainPageStatistics?.let {
                it.deviceNoNameCount(mapOf("type" to type))
            }
        }
    }

    fun enterMyDeviceMainPage(enterType: Int) {
        // Negative values are dropped after a debug log. Zero and positive values are reported as
        // the key_enter_from string.
        if (enterType < 0) {
            Logger2.d(TAG, "enterMyDeviceMainPage enterType null")
            return
        }
        workScope.launch {
            deviceMainPageStatistics?.let {
                it.enterMyDeviceMainPage(mapOf(KEY_ENTER_FROM to enterType.toString()))
            }
        }
    }

    fun entryFunctionIntro(type: SupportCategoryCode) {
        workScope.launch {
            deviceMainPageStatistics?.let {
                it.entryFunctionIntro(mapOf("device_type" to type.name))
            }
        }
    }

    fun entrySupportModel(type: SupportCategoryCode) {
        workScope.launch {
            deviceMainPageStatistics?.let {
                it.entrySupportModel(mapOf("device_type" to type.name))
            }
        }
    }

    fun longPressedCard(type: String) {
        workScope.launch {
            deviceMainPageStatistics?.let {
                it.longPressedCard(mapOf("device_type" to type))
            }
        }
    }

    fun uploadAPPStayTime(stayTime: Long) {
        workScope.launch {
            deviceMainPageStatistics?.let {
                it.uploadAPPStayTime(mapOf(KEY_STAY_TIME to stayTime.toString()))
            }
        }
    }

    fun uploadCtrlCenterDeviceNumTypeName(list: List<PanelDevice>?) {
        // Null and empty lists are both dropped here, so the later size and grouping steps always
        // have at least one device.
        if (list.isNullOrEmpty()) {
            Logger2.d(TAG, "uploadDeviceNumTypeName list empty")
            return
        }
        workScope.launch {
            ///// KEY_TYPE_LIST KEY_COUNT
            if (dailyEventHelper.isLimited("303980320")) {
                return@launch
            }
            val typeList = list.map { device -> device.deviceType.typeName }
            // List.toString yields the bracketed form, for example devices of types A, A, B give
            // count "3" and type list "[A, A, B]".
            val typeListStr = typeList.toString()
            deviceMainPageStatistics?.let {
                it.ctrlCenterDeviceTypeList(
                    mapOf(
                        KEY_COUNT to list.size.toString(),
                        KEY_TYPE_LIST to typeListStr
                    )
                )
            }

            ///// KEY_DEVICE_TYPE KEY_DEVICE_COUNT
            val typeGroups = list.groupBy { it.deviceType }
            typeGroups.forEach { (deviceType, devices) ->
                deviceMainPageStatistics?.let {
                    it.ctrlCenterDeviceTypeCount(
                        mapOf(
                            KEY_DEVICE_TYPE to deviceType.typeName,
                            KEY_DEVICE_COUNT to devices.size.toString()
                        )
                    )
                }
            }
        }
    }

    fun uploadDeviceNumTypeName(list: List<QuickCardDeviceData>?) {
        if (list.isNullOrEmpty()) {
            Logger2.d(TAG, "uploadDeviceNumTypeName list empty")
            return
        }
        workScope.launch {
            ///// KEY_TYPE_LIST KEY_COUNT
            val typeList = list.map { it.deviceType?.typeName ?: "" }
            val typeListStr = typeList.toString()
            // Devices whose modelId equals MODELS_3BTDEVICE contribute their name in place of the
            // modelId. The joined list string then goes through AddressMasker.mask before it is
            // sent.
            val modelList = list.map { if (it.modelId == MODELS_3BTDEVICE) it.name else it.modelId }.toString()
            deviceMainPageStatistics?.let {
                it.uploadDeviceNumTypeName(
                    mapOf(
                        KEY_COUNT to list.size.toString(),
                        KEY_TYPE_LIST to typeListStr,
                        KEY_MODELID_LIST to AddressMasker.mask(modelList)
                    )
                )
            }

            ///// KEY_DEVICE_TYPE KEY_DEVICE_COUNT
            if (dailyEventHelper.isLimited("303980319")) {
                return@launch
            }
            val typeGroups = list.groupBy { it.deviceType }
            typeGroups.forEach { (deviceType, devices) ->
                if (null != deviceType) {
                    deviceMainPageStatistics?.let {
                        it.deviceTypeCount(
                            mapOf(
                                KEY_DEVICE_TYPE to deviceType.typeName,
                                KEY_DEVICE_COUNT to devices.size.toString()
                            )
                        )
                    }
                }
            }
        }
    }

    fun uploadDuplicateDeviceTime(type: String) {
        workScope.launch {
            deviceMainPageStatistics?.let {
                it.duplicateAddCount(mapOf("type" to type))
            }
        }
    }

    /**
     * Sends at most one empty-devices event per calendar day, tracked by the day string kept under
     * SP_KEY_UPLOAD_EMPTY_TIME.
     */
    fun uploadMyDeviceEmpty(context: Context) {
        val lastTime =
            SharedPreferenceManager.getStringSuspend(context, SP_NAME, SP_KEY_UPLOAD_EMPTY_TIME, "")
        // yyyyMMdd has a fixed width, so comparing these strings by character order matches
        // comparing the days.
        val today = SimpleDateFormat("yyyyMMdd").format(Date())
        // With no stored day this is the first report, so it falls through to the upload.
        if (TextUtils.isEmpty(lastTime)) {
            Logger2.d(TAG, "uploadMyDeviceEmpty first")
        } else {
            Logger2.d(TAG, "uploadMyDeviceEmpty $today $lastTime")
            // Only a day strictly after the stored one continues. The same day returns early, and
            // so does a stored day later than today, for example after the clock was moved back.
            if (today > lastTime!!) {
                // upload
            } else {
                return
            }
        }
        // The day is saved before the upload is launched, so that day counts as done even if the
        // report itself later fails.
        SharedPreferenceManager.putString(context, SP_NAME, SP_KEY_UPLOAD_EMPTY_TIME, today)
        workScope.launch {
            deviceMainPageStatistics?.let {
                it.uploadMyDeviceEmpty(emptyMap())
            }
        }
    }

}
