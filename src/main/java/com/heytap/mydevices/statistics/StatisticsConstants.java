/*
 * String codes for statistics: two answer values, eleven seven-digit codes (five of which are log
 * tags in the @UPLOAD interfaces), and two full event ids.
 */
package com.heytap.mydevices.statistics;

public final class StatisticsConstants {
    /**
     * A singleton instance that sits beside the static members; the private constructor stops
     * other classes from making more.
     */
    public static final StatisticsConstants INSTANCE = new StatisticsConstants();

    public static final String AGREE = "1";
    public static final String BIND_DEVICE = "3039808";
    public static final String BLUE_DETAIL_FROM = "3039811";

    public static final String CAPSULE = "3039809";

    public static final String CARDS_LOG_TAG = "3039801";
    public static final String CANCEL = "2";
    public static final String MYDEVICE_MAIN_PAGE = "3039803";
    public static final String AUDIO_LINKAGE_LOG_TAG = "3039802";
    public static final String GUIDE_CONVERSION = "3039810";
    public static final String MYDEVICE_DETAIL_PAGE = "3039804";
    public static final String REMOTE_CARD = "3039805";
    public static final String SMART_HOME_CARD = "3039806";
    public static final String USER_STATEMENT = "3039807";

    /**
     * These two equal the event ids of deviceTypeCount and ctrlCenterDeviceTypeList in
     * DeviceMainPageStatistics, under log tag MYDEVICE_MAIN_PAGE.
     */
    public static final String EVENT_ID_HOME_DEVICE_TYPE_COUNT = "303980319";
    public static final String EVENT_ID_CTRL_CENTER_DEVICE_TYPE_LIST = "303980320";

    private StatisticsConstants() {
    }
}
