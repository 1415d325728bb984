/*
 * Declares the main page statistics events, all under log tag MYDEVICE_MAIN_PAGE. Their event ids
 * lie between 303980301 and 303980325 and appear in no set order in the source. Each method only
 * declares an event. Its annotation holds the log tag and event id that StatisticsUtils.upload
 * takes, and its map holds the event fields.
 */
package com.heytap.mydevices.statistics.case_;

import static com.heytap.mydevices.statistics.StatisticsConstants.MYDEVICE_MAIN_PAGE;

import com.heytap.mydevices.statistics.UPLOAD;

import java.util.Map;

/**
 * Most methods take a Map of String to String. addDeviceTime and deviceIconError take Map<String,
 * ?>, so their maps can't be passed as they are to StatisticsUtils.upload, which requires
 * Map<String, String>. deviceTypeCount and ctrlCenterDeviceTypeList use the event ids also held in
 * StatisticsConstants as EVENT_ID_HOME_DEVICE_TYPE_COUNT and
 * EVENT_ID_CTRL_CENTER_DEVICE_TYPE_LIST. They are written here as literals, so a change to either
 * id must be made in both places.
 */
public interface DeviceMainPageStatistics {

    // 我的设备首页展示上报数据
    //log_tag = 3039803
    //event_id = 303980301
    @UPLOAD(logTag = MYDEVICE_MAIN_PAGE, eventId = "303980301")
    void enterMyDeviceMainPage(Map<String, String> logMap);


    //log_tag = 3039803
    //event_id = 303980302
    @UPLOAD(logTag = MYDEVICE_MAIN_PAGE, eventId = "303980302")
    void uploadMyDeviceEmpty(Map<String, String> logMap);


    //log_tag = 3039803
    //event_id = 303980303
    @UPLOAD(logTag = MYDEVICE_MAIN_PAGE,eventId = "303980303")
    void clickToSeeSupportDevice(Map<String, String> logMap);

    // 更改设备备注
    // log_tag = 3039803
    // event_id = 303980305
    @UPLOAD(logTag = MYDEVICE_MAIN_PAGE, eventId = "303980305")
    void clickDeviceRename(Map<String, String> logMap);


    // 解绑蓝牙设备
    //log_tag = 3039803
    //event_id = 303980306
    @UPLOAD(logTag = MYDEVICE_MAIN_PAGE, eventId = "303980306")
    void clickDeviceRemove(Map<String, String> logMap);

    // 我的设备曝光情况
    //log_tag = 3039803
    //event_id = 303980307
    @UPLOAD(logTag = MYDEVICE_MAIN_PAGE, eventId = "303980307")
    void uploadDevicesExposureInfo(Map<String, String> logMap);

    /**
     * Unlike its neighbors, this event has no comment naming its log tag and event id, so the
     * annotation is the only record of 303980317.
     */
    @UPLOAD(logTag = MYDEVICE_MAIN_PAGE,eventId = "303980317")
    void entrySupportModel( Map<String, String> logMap);


    //log_tag = 3039803
    //event_id = 303980314
    @UPLOAD(logTag = MYDEVICE_MAIN_PAGE,eventId = "303980314")
    void uploadAPPStayTime(Map<String, String> logMap);

    //log_tag = 3039803
    //event_id = 303980304
    @UPLOAD(logTag = MYDEVICE_MAIN_PAGE,eventId = "303980304")
    void uploadDeviceNumTypeName(Map<String, String> logMap);

    //功能介绍页面上传
    //log_tag = 3039803
    //event_id = 303980318
    @UPLOAD(logTag = MYDEVICE_MAIN_PAGE,eventId = "303980318")
    void entryFunctionIntro( Map<String, String> logMap);

    //log_tag = 3039803
    //event_id = 303980320
    @UPLOAD(logTag = MYDEVICE_MAIN_PAGE,eventId = "303980320")
    void ctrlCenterDeviceTypeList( Map<String, String> logMap);

    //log_tag = 3039803
    //event_id = 303980319
    @UPLOAD(logTag = MYDEVICE_MAIN_PAGE,eventId = "303980319")
    void deviceTypeCount( Map<String, String> logMap);


    //log_tag = 3039803
    //event_id = 303980321
    @UPLOAD(logTag = MYDEVICE_MAIN_PAGE,eventId = "303980321")
    void ctrlCenterDeviceTypeCount( Map<String, String> logMap);

    //APP设备卡片重复添加时上报
    //log_tag = 3039803
    //event_id = 303980322
    @UPLOAD(logTag = MYDEVICE_MAIN_PAGE,eventId = "303980322")
    void duplicateAddCount( Map<String, String> logMap);

    //log_tag = 3039803
    //event_id = 303980323
    @UPLOAD(logTag = MYDEVICE_MAIN_PAGE,eventId = "303980323")
    void addDeviceTime( Map<String, ?> logMap);


    //log_tag = 3039803
    //event_id = 303980324
    @UPLOAD(logTag = MYDEVICE_MAIN_PAGE,eventId = "303980324")
    void deviceNoNameCount( Map<String, String> logMap);

    //log_tag = 3039803
    //event_id = 303980325
    @UPLOAD(logTag = MYDEVICE_MAIN_PAGE,eventId = "303980325")
    void deviceIconError( Map<String, ?> logMap);

    //log_tag = 3039803
    //event_id = 303980316
    @UPLOAD(logTag = MYDEVICE_MAIN_PAGE,eventId = "303980316")
    void clickCardMenu( Map<String, String> logMap);

    //log_tag = 3039803
    //event_id = 303980315
    @UPLOAD(logTag = MYDEVICE_MAIN_PAGE,eventId = "303980315")
    void longPressedCard( Map<String, String> logMap);


}
