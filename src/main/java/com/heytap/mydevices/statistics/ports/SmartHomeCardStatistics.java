/*
 * Groups four smart-home card events: display, scan, click and bind. Each takes its own bean type.
 */
package com.heytap.mydevices.statistics.ports;

import com.heytap.mydevices.statistics.UPLOAD;
import com.heytap.mydevices.statistics.bean.SmartHomeBindBean;
import com.heytap.mydevices.statistics.bean.SmartHomeClickBean;
import com.heytap.mydevices.statistics.bean.SmartHomeDisplayBean;
import com.heytap.mydevices.statistics.bean.SmartHomeScanBean;

/**
 * Event ids are log tag 3039806 plus suffixes 01 to 04 in declaration order. bindDevice here is
 * distinct from PairedDeviceStatistics.bindDevice, which uses tag 3039808.
 */
public interface SmartHomeCardStatistics {
    /**
     * smart home card display
     */
    @UPLOAD(eventId = "303980601", logTag = "3039806")
    void cardDisplay(SmartHomeDisplayBean bean);

    /**
     * device scan
     */
    @UPLOAD(eventId = "303980602", logTag = "3039806")
    void deviceScan(SmartHomeScanBean bean);

    /**
     * card click
     */
    @UPLOAD(eventId = "303980603", logTag = "3039806")
    void clicked(SmartHomeClickBean bean);

    /**
     * bind device
     */
    @UPLOAD(eventId = "303980604", logTag = "3039806")
    void bindDevice(SmartHomeBindBean bean);

}
