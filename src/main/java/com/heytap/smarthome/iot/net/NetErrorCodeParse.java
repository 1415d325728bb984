/*
 * Turns a numeric result code plus a raw error message into text for display. getErrorMsg first
 * checks the code against the ErrorCode entries, which hold strings read through UiUtil.getString.
 * When no entry matches, it returns the raw message. An empty message, or one that looks like a
 * host-resolution or connect failure, is replaced by the network-timeout text.
 */
package com.heytap.smarthome.iot.net;

import android.text.TextUtils;

import com.heytap.smarthome.api_iot.R;
import com.heytap.smarthome.iot.util.UiUtil;

public class NetErrorCodeParse {

    private static final String TAG = "NetErrorCodeParse";


    /**
     * Example: code 604 returns DEVICE_OFFLINE's text whatever errorMsg holds; code -14 with
     * "Unable to resolve host x" returns the timeout text; code -14 with "boom" returns "boom".
     */
    public static String getErrorMsg(int code, String errorMsg) {
        for (ErrorCode errorCode : ErrorCode.values()) {
            if (errorCode.getCode() == code) {
                return errorCode.getError();
            }
        }

        if (TextUtils.isEmpty(errorMsg)) {
            return UiUtil.getString(R.string.iot_device_sdk_tips_network_over_time);
        } else if(errorMsg.contains("No address associated with hostname")
                || errorMsg.contains("Unable to resolve host")
                || errorMsg.contains("failed to connect to")) {
            return UiUtil.getString(R.string.iot_device_sdk_tips_network_over_time);
        }

        return errorMsg;
    }

    /**
     * Each entry's text is read once, when the enum class is first initialized, and kept, so a
     * later change of resources or locale does not alter it.
     */
    public enum ErrorCode {
        SUCCESS(UiUtil.getString(R.string.iot_device_sdk_error_success), 0),
        JSON_ERROR(UiUtil.getString(R.string.iot_device_sdk_error_parse_data), -2),
        UNKNOWN_ERROR(UiUtil.getString(R.string.iot_device_sdk_error_unkonw_data), 1),
        DEVICE_OFFLINE(UiUtil.getString(R.string.iot_device_sdk_error_unuser_data), 604),
        MESSAGE_PUSH_INIT_ERROR(UiUtil.getString(R.string.iot_device_sdk_error_init_data), 905),
        NET_ERROR(UiUtil.getString(R.string.iot_device_sdk_tips_network_over_time), -1),
        ACCESS_TOKEN_TIMEOUT(UiUtil.getString(R.string.iot_device_sdk_error_account), 3158);

        private String error;
        private int code;

        private ErrorCode(String error, int code) {
            this.error = error;
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public String getError() {
            return error;
        }

        @Override
        public String toString() {
            return code + "_" + error;
        }
    }


}
