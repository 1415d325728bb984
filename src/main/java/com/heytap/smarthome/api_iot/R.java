package com.heytap.smarthome.api_iot;

public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 2131820600;
        public static int iot_device_sdk_error_account = 2131820943;
        public static int iot_device_sdk_error_init_data = 2131820944;
        public static int iot_device_sdk_error_parse_data = 2131820945;
        public static int iot_device_sdk_error_success = 2131820946;
        public static int iot_device_sdk_error_unkonw_data = 2131820947;
        public static int iot_device_sdk_error_unuser_data = 2131820948;
        public static int iot_device_sdk_iot_device_sdk_invalid_timestamp = 2131820949;
        public static int iot_device_sdk_iot_device_sdk_mode = 2131820950;
        public static int iot_device_sdk_iot_device_sdk_no_approval = 2131820951;
        public static int iot_device_sdk_iot_device_sdk_no_network_small = 2131820952;
        public static int iot_device_sdk_iot_device_sdk_no_room = 2131820953;
        public static int iot_device_sdk_iot_device_sdk_off_line = 2131820954;
        public static int iot_device_sdk_iot_device_sdk_on_line = 2131820955;
        public static int iot_device_sdk_iot_device_sdk_str_brightness = 2131820956;
        public static int iot_device_sdk_iot_device_sdk_str_brightness_name_value = 2131820957;
        public static int iot_device_sdk_iot_device_sdk_str_brightness_value = 2131820958;
        public static int iot_device_sdk_iot_device_sdk_str_btn_turnon = 2131820959;
        public static int iot_device_sdk_iot_device_sdk_str_camera_sleep = 2131820960;
        public static int iot_device_sdk_iot_device_sdk_str_no_event = 2131820961;
        public static int iot_device_sdk_iot_device_sdk_str_not_approval_text = 2131820962;
        public static int iot_device_sdk_iot_device_sdk_str_targetTemperature = 2131820963;
        public static int iot_device_sdk_iot_device_sdk_str_targetTemperature_name_value_unit = 2131820964;
        public static int iot_device_sdk_iot_device_sdk_str_targetTemperature_value_unit = 2131820965;
        public static int iot_device_sdk_iot_device_sdk_str_turnoff = 2131820966;
        public static int iot_device_sdk_tips_network_over_time = 2131820967;

        private string() {
        }
    }
}
