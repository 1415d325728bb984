/*
 * Groups parameter-name strings, value strings and integer codes with annotated methods, each
 * method tagged with an event id and a log tag and taking a map of parameters. Every constant is
 * declared twice: once as an implicitly static interface field and once in the nested Companion,
 * with identical values. The interface's Companion field points at that holder's single instance.
 * The click methods take string-to-string maps, while the later AirPods and blueAnr methods accept
 * maps with values of any type.
 */
package com.heytap.mydevices.statistics.guide;

import com.heytap.mydevices.statistics.UPLOAD;

import java.util.Map;

public interface BlueStatistics {
    /**
     * Parameter-name strings; each one is duplicated in Companion, so a value changed here must
     * also change there or the two sets disagree.
     */
    String DURATION = "duration_ms";
    String EXEDURATION = "exe_duration";
    String ENTER = "enter";
    String RESULT = "result";
    String CLICK_TYPE = "click_type";

    /**
     * CLICK_CONNECT and CLICK_ELIDE are both "1", and the two "2" values match as well, so a
     * recorded value cannot tell these pairs apart without the method or key it came with.
     */
    String CLICK_CONNECT = "1";
    String CLICK_DISCONNECT = "2";
    String CLICK_ELIDE = "1";
    String CLICK_ELIDE_CANCLE = "2";

    /**
     * Five distinct source strings, mirrored in Companion.
     */
    String FROM_LAUNCHER = "form_launcher";
    String FROM_ASSISTANT = "from_negative_screen";
    String FROM_CTRL_CENTER = "from_devicePlugin";
    String FROM_DEVICE_CENTER = "form_mydevices";
    String FROM_OTHER = "other";

    String ACTION = "action";
    String MODEL = "model";
    String TYPE = "type";

    /**
     * Integer codes one to four, plus -1 kept separate from them.
     */
    int AIRPODS_ONE = 1;
    int AIRPODS_TWO = 2;
    int AIRPODS_THREE = 3;
    int AIRPODS_FOUR = 4;
    int AIRPODS_NEONE = -1;


    // Qualified so that it compiles despite the field sharing the nested class's name;
    // INSTANCE is static, so the field itself is never dereferenced here.
    Companion Companion = BlueStatistics.Companion.INSTANCE;

    /**
     * Holds a second copy of all twenty-two constants above, reachable as
     * BlueStatistics.Companion.X. Its private constructor leaves INSTANCE as the only object.
     */
    final class Companion {
        public static final String DURATION = "duration_ms";
        public static final String EXEDURATION = "exe_duration";
        public static final String ENTER = "enter";
        public static final String RESULT = "result";
        public static final String CLICK_TYPE = "click_type";

        public static final String CLICK_CONNECT = "1";
        public static final String CLICK_DISCONNECT = "2";
        public static final String CLICK_ELIDE = "1";
        public static final String CLICK_ELIDE_CANCLE = "2";

        public final static String FROM_LAUNCHER = "form_launcher";
        public static final String FROM_ASSISTANT = "from_negative_screen";
        public static final String FROM_CTRL_CENTER = "from_devicePlugin";
        public static final String FROM_DEVICE_CENTER = "form_mydevices";
        public static final String FROM_OTHER = "other";

        public static final String ACTION = "action";
        public static final String MODEL = "model";
        public static final String TYPE = "type";

        public static final int AIRPODS_ONE = 1;
        public static final int AIRPODS_TWO = 2;
        public static final int AIRPODS_THREE = 3;
        public static final int AIRPODS_FOUR = 4;
        public static final int AIRPODS_NEONE = -1;
        
        /**
         * Created when Companion is initialized; this is the object the interface's Companion
         * field holds.
         */
        static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }

    /***
     * 点击详情
     */
    @UPLOAD(eventId = "303981101", logTag = "3039811")
    void clickDetails(Map<String, String> params);

    /***
     * 点击关闭
     */
    @UPLOAD(eventId = "303981102", logTag = "3039811")
    void clickCloseDetail(Map<String, String> params);

    /***
     * 点击较多
     */
    @UPLOAD(eventId = "303981103", logTag = "3039811")
    void clickMoreDetail(Map<String, String> params);

    /***
     * 点击删除
     */
    @UPLOAD(eventId = "303981104", logTag = "3039811")
    void clickDelefteDetail(Map<String, String> params);

    /***
     * 点击跳转系统蓝牙界面
     */
    @UPLOAD(eventId = "303981105", logTag = "3039811")
    void clickBtSystemSettingDetail(Map<String, String> params);

    /***
     * 点击品牌品牌
     */
    @UPLOAD(eventId = "303981106", logTag = "3039811")
    void clickBtBrandDetail(Map<String, String> params);

    /***
     * 点击连接底部
     */
    @UPLOAD(eventId = "303981107", logTag = "3039811")
    void clickBtConnectBottom(Map<String, String> params);

    /**
     * Each event id here is its logTag followed by two digits, for example 3039803 plus 61.
     * airpodsDetail uses the same 3039803 tag as HomeCardStatistics.
     */
    @UPLOAD(eventId = "303980361", logTag = "3039803")
    void airpodsDetail(Map<String, ? extends Object> params);

    /**
     * Shares log tag 3039811 with the click methods above.
     */
    @UPLOAD(eventId = "303981108", logTag = "3039811")
    void blueAnr(Map<String, ? extends Object> params);

    /**
     * This method and airpodsOpenLid share log tag 3039809 with the CapsuleStatistics events.
     */
    @UPLOAD(eventId = "303980910", logTag = "3039809")
    void airpodsFirstPair(Map<String, ? extends Object> params);

    @UPLOAD(eventId = "303980911", logTag = "3039809")
    void airpodsOpenLid(Map<String, ? extends Object> params);
}
