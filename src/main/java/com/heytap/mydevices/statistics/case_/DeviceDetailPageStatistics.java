/*
 * Declares two device detail page events under MYDEVICE_DETAIL_PAGE: a jump to the detail page and
 * an error value. Each passes its fields as a string map.
 */
package com.heytap.mydevices.statistics.case_;

import static com.heytap.mydevices.statistics.StatisticsConstants.MYDEVICE_DETAIL_PAGE;

import com.heytap.mydevices.statistics.UPLOAD;

import java.util.Map;

public interface DeviceDetailPageStatistics {

    // 设备功能页跳转上报数据
    //log_tag = 3039804
    //event_id = 303980401
    @UPLOAD(logTag = MYDEVICE_DETAIL_PAGE, eventId = "303980401")
    void clickJumpDetailPage(Map<String, String> logMap);

    //log_tag = 3039804
    //event_id = 303980402
    @UPLOAD(logTag = MYDEVICE_DETAIL_PAGE,eventId = "303980402")
    void deviceErrorValue(Map<String, String> logMap);

}
