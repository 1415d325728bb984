/*
 * Tags a single clickDetails map method with event 303981001 under log tag 3039810.
 */
package com.heytap.mydevices.statistics.guide;

import com.heytap.mydevices.statistics.UPLOAD;

import java.util.Map;

public interface ConversionStatistics {
    @UPLOAD(eventId = "303981001", logTag = "3039810")
    void clickDetails(Map<String, String> params);
}
