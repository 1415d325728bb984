/*
 * Builds the common signed headers for an API request. setHeaderMap collects the app id, a
 * timestamp, a random nonce and the optional token and device id, signs only those, plus any
 * request parameters, with HMacUtil.getMacSha256 under the given secret, then adds the signature
 * and the unsigned device and environment fields. All entries are then copied onto the OkHttp
 * Request.Builder, and a copy without the token is logged.
 */
package com.heytap.smarthome.iot.net;

import okhttp3.Request;

import android.text.TextUtils;

import com.heytap.smarthome.iot.SdkConfig;
import com.heytap.smarthome.iot.util.AppUtil;
import com.heytap.smarthome.iot.util.BasePrefUtil;
import com.heytap.smarthome.iot.util.HMacUtil;
import com.heytap.smarthome.iot.util.IotLogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class HeaderUtil {
    /**
     * Sent as the appid header and included in the signed set; it is public and non-final, so any
     * code can reassign it before headers are built.
     */
    public static String APPID = "YOUR_APP_ID";
    public static String TAG = "HeaderUtil";
    public static String HEADER_APPID = "appid";
    public static String HEADER_SIGNATURE = "signature";
    public static String HEADER_NONCE = "nonce";
    public static String HEADER_TIMESTAMP = "timestamp";
    public static final String HEADER_TERMINAL_TYPE = "terminalType";
    public static final String HEADER_PLATFORM = "platform";
    public static final String PLATFORM_ANDROID = "0";
    public static final String HEADER_DEVICE_ID = "deviceId";
    public static final String HEADER_TOKEN = "token";
    public static String HEADER_DUID = "duid";
    public static String HEADER_BRAND = "brand";
    public static String HEADER_VERSION = "version";
    public static final String COLOROS_VERSION = "colorOsVersion";
    public static final String UI_ENGINE_VERSION = "uiEngineVersion";
    public static final String SDK_VERSION = "sdk_version";
    public static final String HEADER_TIME_ZONE = "timezone";
    public static String HEADER_LANGUAGE = "language";
    public static final String HEADER_CONTENT_TYPE_DEFAULT_VALUE = "application/json";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_SSOID = "ssoId";

    /**
     * @Description 随机数
     */
    public static String getRandom() {
        // A new random UUID per call, used as the nonce so two requests in the same millisecond
        // still produce different signatures.
        return UUID.randomUUID().toString();
    }

    /**
     * @Description 将默认固有的header 加入进去，拼接公共key值
     */
    public static void setHeaderMap(Request.Builder builder, String token, String deviceId, String secret,
                                    Map<String, String> mapParams) throws AppUtil.CustomContextNullException {
        // The nonce and timestamp are created once and used both in the signed map and in the sent
        // headers, so the sent values are exactly the signed ones.
        String nonce = getRandom();
        String timestamp = System.currentTimeMillis() + "";

        HashMap<String, String> headerParamMap = new HashMap<>();
        headerParamMap.put(HEADER_APPID, APPID);
        headerParamMap.put(HEADER_TIMESTAMP, timestamp);
        // Token and device id are signed and sent only when non-empty.
        if (!TextUtils.isEmpty(token))
            headerParamMap.put(HEADER_TOKEN, token);
        if (!TextUtils.isEmpty(deviceId))
            headerParamMap.put(HEADER_DEVICE_ID, deviceId);
        headerParamMap.put(HEADER_NONCE, nonce);
        // Only the entries put so far (appid, timestamp, optional token and deviceId, nonce) go
        // into the signature; every entry added after it is sent unsigned.
        String Sign = "";
        if (mapParams == null) {
            Sign = HMacUtil.getMacSha256(headerParamMap, secret);
        } else {
            Sign = HMacUtil.getMacSha256(headerParamMap, mapParams, secret);
        }
        headerParamMap.put(HEADER_SIGNATURE, Sign);
        headerParamMap.put(HEADER_CONTENT_TYPE, HEADER_CONTENT_TYPE_DEFAULT_VALUE);
        headerParamMap.put(HEADER_PLATFORM, PLATFORM_ANDROID);
        headerParamMap.put(HEADER_DUID, AppUtil.getDuid());
        headerParamMap.put(HEADER_BRAND, AppUtil.getBrand());
        headerParamMap.put(HEADER_TIME_ZONE, AppUtil.getTimeZone());
        headerParamMap.put(HEADER_LANGUAGE, AppUtil.getCountry());
        // If CustomContextNullException is thrown here or below, it propagates before any header
        // reaches builder, because the copy loop runs last.
        headerParamMap.put(HEADER_VERSION, AppUtil.getAppVersionCode(AppUtil.getAppContext()));
        headerParamMap.put(SDK_VERSION, AppUtil.getSdkVersion());
        headerParamMap.put(COLOROS_VERSION, AppUtil.getColorOSVersion() + "");
        headerParamMap.put(UI_ENGINE_VERSION, AppUtil.getUiEngineVersionCode() + "");
        headerParamMap.put(HEADER_TERMINAL_TYPE, SdkConfig.getTeminalType());

        // Only in the account SDK test environment is an ssoId header added, and since this is
        // after signing it is not covered by the signature.
        if (BasePrefUtil.isAccountSdkTestEnv(AppUtil.getAppContext())) {
            headerParamMap.put(HEADER_SSOID, BasePrefUtil.getSdkTestSsoid(AppUtil.getAppContext()));
        }
        //debug环境使用,添加key值为ssoId

        for (Map.Entry<String, String> entry : headerParamMap.entrySet()) {
            // Concatenating with "" turns a null map value into the text "null" instead of passing
            // null to addHeader.
            String value = "" + entry.getValue();
            builder.addHeader(entry.getKey(), value);
        }
        // 日志中不输出token
        HashMap<String, String> logHeaderMap = new HashMap<>(headerParamMap);
        logHeaderMap.remove(HEADER_TOKEN);
        IotLogUtil.d(TAG, "headerMap=" + logHeaderMap.toString());
    }
}
