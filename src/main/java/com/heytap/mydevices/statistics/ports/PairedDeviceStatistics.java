/*
 * Declares bind and unbind events, each with its own bean, under shared log tag 3039808 with
 * suffixes 01 and 02.
 */
package com.heytap.mydevices.statistics.ports;

import com.heytap.mydevices.statistics.UPLOAD;
import com.heytap.mydevices.statistics.bean.BindDeviceBean;
import com.heytap.mydevices.statistics.bean.UnbindDeviceBean;

public interface PairedDeviceStatistics {
    /**
     * Bind device
     */
    @UPLOAD(eventId = "303980801", logTag = "3039808")
    void bindDevice(BindDeviceBean bean);


    /**
     * Unbind device
     */
    @UPLOAD(eventId = "303980802", logTag = "3039808")
    void unbindDevice(UnbindDeviceBean bean);

}
