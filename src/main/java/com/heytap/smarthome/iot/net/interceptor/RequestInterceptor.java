/*
 * An OkHttp interceptor that prepares each request before it is sent. It strips the token,
 * deviceId and baseurl helper headers and can move the request to another scheme, host and port.
 * For GET and POST it passes the token, deviceId and request data to HeaderUtil.setHeaderMap along
 * with the builder. It then disables caching and logs the final URL, headers and body. When no
 * network is available, the first request throws HtNetException and clears a static flag until a
 * delayed task sets it again. Offline requests made while the flag is clear go on to
 * chain.proceed.
 */
package com.heytap.smarthome.iot.net.interceptor;

import app.core.HostUrls;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.heytap.smarthome.api_iot.R;
import com.heytap.smarthome.iot.net.HeaderUtil;
import com.heytap.smarthome.iot.net.NetConstant;
import com.heytap.smarthome.iot.util.AppUtil;
import com.heytap.smarthome.iot.util.IotLogUtil;
import com.heytap.smarthome.iot.util.NetworkUtil;
import com.heytap.smarthome.iot.util.StringUtils;
import com.heytap.smarthome.iot.util.UiUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RequestInterceptor implements Interceptor {

    private static final String TAG ="RequestInterceptor";

    /**
     * True when the next offline request may throw. It is cleared when one throws and set again by
     * the task posted with UiUtil.postTaskSafelyDelay.
     */
    private static boolean sendingNoNetExcep = true;

    // 设备属性组件的示例数据
    String mockProperties = "[    {        \"id\": \"power_512_1\",        \"componentName\": \"switch\",        \"componentType\": 2,        \"order\": 2,        \"siid\": 512,        \"iid\": 1,        \"name\": \"开关\",        \"nameVisible\": false,        \"format\": 1,        \"unit\": \"\",        \"step\": 1,        \"min\": \"0.0\",        \"max\": \"0.0\",        \"options\": {            \"0\": {                \"icon\": \"https://static.example/images/uipage/icon/property/icon-property-power.svg\",                \"label\": \"关闭\"            },            \"1\": {                \"icon\": \"https://static.example/images/uipage/icon/property/icon-property-power.svg\",                \"label\": \"打开\"            }        },        \"value\": \"\",        \"icon\": \"https://static.example/images/uipage/icon/property/icon-property-power.svg\",        \"subjectType\": 0    },    {        \"id\": \"lightMode_512_4\",        \"componentName\": \"modeButton\",        \"componentType\": 1,        \"order\": 9,        \"siid\": 512,        \"iid\": 4,        \"name\": \"灯当前模式\",        \"nameVisible\": false,        \"format\": 2,        \"unit\": \"\",        \"step\": 1,        \"min\": \"0.0\",        \"max\": \"4.0\",        \"options\": {            \"1\": {                \"icon\": \"https://static.example/images/uipage/icon/property/icon-property-lightMode-1.svg\",                \"label\": \"Reading\"            },            \"2\": {                \"icon\": \"https://static.example/images/uipage/icon/property/icon-property-lightMode-2.svg\",                \"label\": \"Screen_Reading\"            },            \"4\": {                \"icon\": \"https://static.example/images/uipage/icon/property/icon-property-lightMode-4.svg\",                \"label\": \"Leisure\"            }        },        \"value\": \"\",        \"icon\": \"https://static.example/images/uipage/icon/property/icon-property-lightMode.svg\",        \"subjectType\": 0    },    {        \"id\": \"brightness_512_2\",        \"componentName\": \"stepper\",        \"componentType\": 1,        \"order\": 1,        \"siid\": 512,        \"iid\": 2,        \"name\": \"亮度22\",        \"nameVisible\": true,        \"format\": 4,        \"unit\": \"%\",        \"step\": 1,        \"min\": \"0.0\",        \"max\": \"100.0\",        \"options\": {},        \"value\": 0,        \"icon\": \"https://static.example/images/uipage/icon/property/icon-property-brightness.svg\",        \"subjectType\": 0    }]";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();//获取原始的originalRequest
        String token = originalRequest.header("token");
        String deviceId = originalRequest.header("deviceId");
        // The builder starts from the original request, so removing token and deviceId keeps them
        // off the wire, while their values stay in local variables for HeaderUtil.
        Request.Builder builder = originalRequest.newBuilder();
        builder.removeHeader("token");
        builder.removeHeader("deviceId");
        // A missing or empty baseurl header falls through to the last branch, so the URL stays as
        // it was and the header is not removed.
        String baseurl =originalRequest.header("baseurl");
        HttpUrl httpUrl = null;
        // In this release branch, baseurl "htcloud" swaps in https with HostUrls.releaseHost(),
        // and the debug branch below uses http with HostUrls.testHost(). Any other non-empty value
        // takes its scheme, host and port from the original URL, so the URL is unchanged and only
        // the header is dropped. The path and query always come from the original URL.
        if (!AppUtil.isDebugEnv() && StringUtils.isNotEmpty(baseurl)) {
            IotLogUtil.d(TAG, "has baseurl header");
            builder.removeHeader("baseurl");
            HttpUrl newBaseurl = null;
            if (TextUtils.equals("htcloud", baseurl)) {
                IotLogUtil.d(TAG, "change htcloud");
                newBaseurl = HttpUrl.get("https://" + HostUrls.releaseHost() + "/");
            }else {
                newBaseurl = originalRequest.url();
            }

            // The port comes from the parsed base, which is the scheme's default port (443 for
            // https, 80 for http) unless the host string names one. That port replaces the
            // original port.
            httpUrl = originalRequest.url().newBuilder()
                    .scheme(newBaseurl.scheme())
                    .host(newBaseurl.host())
                    .port(newBaseurl.port())
                    .build();
            IotLogUtil.d(TAG, "change htcloud");
        } else if (AppUtil.isDebugEnv() && StringUtils.isNotEmpty(baseurl)) {
            IotLogUtil.d(TAG, "has baseurl header");
            builder.removeHeader("baseurl");
            HttpUrl newBaseurl = null;
            if (TextUtils.equals("htcloud", baseurl)) {
                IotLogUtil.d(TAG, "change htcloud");
                newBaseurl = HttpUrl.get("http://" + HostUrls.testHost() + "/");
            }else {
                newBaseurl = originalRequest.url();
            }

            httpUrl = originalRequest.url().newBuilder()
                    .scheme(newBaseurl.scheme())
                    .host(newBaseurl.host())
                    .port(newBaseurl.port())
                    .build();
            IotLogUtil.d(TAG, "change htcloud");
        }else {
            httpUrl = originalRequest.url();
        }
        // Query parameters are read from the original URL, which has the same query as httpUrl
        // because every branch above keeps the query. When a name repeats, queryParameter returns
        // its first value, so the map keeps one entry per name.
        if ("GET".equals(originalRequest.method())) {
            HashMap<String, String> map = new HashMap<>();
            HttpUrl originalHttpUrl = originalRequest.url();
            Set<String> queryParameterNames = (Set<String>) originalHttpUrl.queryParameterNames();
            for (String key : queryParameterNames) {
                String value = originalHttpUrl.queryParameter(key);
                map.put(key, value);
                if (IotLogUtil.isShowLog()) {
                    try {
                        IotLogUtil.d(TAG, "get:   " + key + " " + value);
                    } catch (Exception e) {
                        IotLogUtil.e("Heytap_error", "error msg =" + e.getMessage() + "  stackTrace=" + e.getStackTrace());
                    }
                }

            }
            try {
                // A GET usually has no body, so bodyToString then gives an empty string. A
                // CustomContextNullException from HeaderUtil is only logged, and the request
                // continues.
                HeaderUtil.setHeaderMap(builder, token, deviceId, bodyToString((originalRequest.body())), map);
            } catch (AppUtil.CustomContextNullException e) {
                IotLogUtil.d(TAG,"CustomContextNullException");
            }

        }

        // Multipart bodies reach HeaderUtil as a name-to-value map with a null string. All other bodies
        // go as a string with a null map. Methods other than GET and POST skip HeaderUtil.
        if ("POST".equals(originalRequest.method())) {
            if (originalRequest.body() instanceof MultipartBody) {
                // Only the text parts become entries, because bodyToMap skips file parts.
                Map<String, String> mapValue = bodyToMap((MultipartBody) originalRequest.body());
                try {
                    HeaderUtil.setHeaderMap(builder, token, deviceId, null, mapValue);
                } catch (AppUtil.CustomContextNullException e) {
                    IotLogUtil.d(TAG,"CustomContextNullException");
                }
            } else {
                try {
                    HeaderUtil.setHeaderMap(builder, token, deviceId, bodyToString((originalRequest.body())), null);
                } catch (AppUtil.CustomContextNullException e) {
                    IotLogUtil.d(TAG,"CustomContextNullException");
                }
            }
        }


        // The original body object is reused. noCache together with noStore keeps the cache from
        // answering or storing this call. Because builder came from originalRequest, any header
        // that HeaderUtil set on it is part of newRequest.
        Request newRequest = builder.url(httpUrl).method(originalRequest.method(), originalRequest.body()).cacheControl(new CacheControl.Builder().noCache().noStore().build()).build();

        if (IotLogUtil.isShowLog()) {
            try {
                // URLDecoder turns %XX escapes and + back into characters for the log only; the
                // request URL itself is not changed. A malformed escape throws, and that exception
                // is caught and logged.
                IotLogUtil.d(TAG,"url=:  "+ URLDecoder.decode(newRequest.url().toString(),"UTF-8") +"  \n method =" + chain.request().method());
            } catch (Exception e) {
                IotLogUtil.e("Heytap_error", "error msg =" + e.getMessage() + "  stackTrace=" + e.getStackTrace());
            }
        }

        IotLogUtil.d(TAG,"the header = " +newRequest.headers().toString()+ " thread ="+ Thread.currentThread().getName() + "  priority =" +Thread.currentThread().getPriority());
        // The buffer copy is made only to produce the log text; the body that is sent is still
        // newRequest.body().
        if (newRequest.body() != null) {
            Buffer buffer = new Buffer();
            newRequest.body().writeTo(buffer);
            if (IotLogUtil.isShowLog()) {
                try {
                    IotLogUtil.d(TAG,"   body=  " + URLDecoder.decode(buffer.readUtf8(),"UTF-8"));
                } catch (Exception e) {
                    IotLogUtil.e("Heytap_error", "error msg =" + e.getMessage() + "  stackTrace=" + e.getStackTrace());
                }
            }

        }

        // Example: with no network, the first request throws HtNetException with ERROR_NO_NETWORK
        // and clears the flag. A second offline request before the posted task runs finds the flag
        // false and calls chain.proceed. After the task runs, the next offline request throws
        // again.
        if (!NetworkUtil.isNetworkAvailable()) {
            IotLogUtil.d(TAG,"没有网络");
            synchronized (this) {
                if (sendingNoNetExcep) {
                    sendingNoNetExcep = false;
                    UiUtil.postTaskSafelyDelay(new Runnable() {
                        @Override
                        public void run() {
                            sendingNoNetExcep = true;
                        }
                    }, 10000);
                    // HtNetException is an inner class, so it is created against this interceptor
                    // instance. It is unchecked and leaves intercept without calling
                    // chain.proceed.
                    throw new HtNetException(NetConstant.ERROR_NO_NETWORK, UiUtil.getString(R.string.iot_device_sdk_tips_network_over_time));
                }
            }
        }

        return chain.proceed(newRequest);
    }


    /**
     * Reads each part's form name from its header text. A part whose headers contain "; filename="
     * is skipped. Otherwise the name is the text between form-data; name=" and the next quote that
     * is followed by a newline. For example, a part with form-data; name="id" and body 42 gives
     * the entry id=42. A part with no name found or with empty content is dropped, and a later
     * part with the same name replaces the earlier one.
     */
    private Map<String, String> bodyToMap(MultipartBody body) {
        Map<String, String> maps = new ArrayMap<String, String>();
        for (MultipartBody.Part part : (List<MultipartBody.Part>) body.parts()) {
            String result = null;
            String name = null;
            String headerString = part.headers().toString();
            if (headerString.contains("\"; filename=\"")) {
                continue;
            }
            if (headerString.contains("form-data; name=\"")) {
                int prefixLen = "form-data; name=\"".length();
                int start = headerString.indexOf("form-data; name=\"") + prefixLen;
                // Headers.toString ends each header line with a newline, so the closing quote is
                // found by searching for a quote followed by a newline.
                int end = headerString.indexOf("\"\n", start);
                name = headerString.substring(start, end);
            }
            try {
                if (false) {
                    throw (IOException) null;
                }
                Buffer buffer = new Buffer();
                part.body().writeTo(buffer);
                result = buffer.readUtf8();
            } catch (IOException e) {
                IotLogUtil.e("Heytap_error", "error msg =" + e.getMessage() + "  stackTrace=" + e.getStackTrace());
            }

            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(result)) {
                maps.put(name, result);
            }
        }
        return maps;
    }


    /**
     * Writes the body into a buffer and decodes it as UTF-8. A null body gives an empty string,
     * and an IOException gives the fixed text "did not work", which is then the body text
     * HeaderUtil receives.
     */
    public static String bodyToString(final RequestBody request) {
        try {
            if (false) {
                throw (IOException) null;
            }
            final Buffer buffer = new Buffer();
            if (request != null)
                request.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

    /**
     * The (int, String) constructor passes msgDes to super(), so getMessage() matches getMsgDes(). The
     * no-argument constructor leaves retCd at 0, the same value as SUCCESS_CODE.
     */
    public class HtNetException extends RuntimeException {

        private int retCd;
        private String msgDes;

        public HtNetException() {
            super();
        }

        /**
         * The single-string form also leaves retCd at 0, while msgDes holds the cause.
         */
        public HtNetException(String cause) {
            super(cause);
            msgDes = cause;
        }

        public HtNetException(int retCd, String msgDes) {
            super(msgDes);
            this.retCd = retCd;
            this.msgDes = msgDes;
        }

        public String getMsgDes() {
            return msgDes;
        }

        public int getRetCd() {
            return retCd;
        }
    }
}
