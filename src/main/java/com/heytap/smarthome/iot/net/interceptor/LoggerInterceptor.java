/*
 * An OkHttp interceptor that logs each call: the URL and method at the start, the headers, the
 * body of POST requests, the full response body and the elapsed milliseconds. The response body
 * can be read only once, so intercept reads it into a string and returns a copy of the response
 * rebuilt around that string. Later readers in the chain therefore still get the content.
 */
package com.heytap.smarthome.iot.net.interceptor;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;

import com.heytap.smarthome.iot.util.IotLogUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class LoggerInterceptor implements Interceptor {
    private static String TAG = "HTTP_log";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        long startTime = System.currentTimeMillis();
        final Request request = chain.request();

        IotLogUtil.d(TAG, "\n");
        IotLogUtil.d(TAG, "| Start:" + request.url() + ",method=" + request.method());
        IotLogUtil.v(TAG, "| Heads:" + getRequestHeads(request) + ",url=" + request.url());
        if ("POST".equals(request.method())) {
            IotLogUtil.v(TAG, "| Param:" + getRequestBody(request) + ",url=" + request.url());
        }

        // chain.request() is the same request logged above, so the call goes on unchanged.
        Response proceed = chain.proceed(chain.request());

        // The whole body is read into memory as text before any logging. The content type is saved
        // so that the rebuilt body keeps the same media type.
        String responseBody = proceed.body().string();
        MediaType mediaType = proceed.body().contentType();

        try {
            // The elapsed time covers the network call and reading the body. For example, a start
            // at 1000 ms and the end of reading at 1250 ms log 250.
            long tookMs = System.currentTimeMillis() - startTime;
            IotLogUtil.v(TAG, "| Response:" + responseBody + ",url=" + request.url());
            String timespend = String.valueOf(tookMs);
            IotLogUtil.d(TAG, "| End:" + request.url() + " " + timespend + "毫秒");
        } catch (Exception e) {
            IotLogUtil.e(TAG, "| " + e.getMessage());
            long tookMs = System.currentTimeMillis() - startTime;
            String timespend = String.valueOf(tookMs);
            IotLogUtil.e(TAG, "| ExceptionEnd:" + request.url() + " " + timespend + "毫秒");
        }

        // 响应体已被读取，需用读到的内容重建
        return proceed.newBuilder()
                .body(ResponseBody.create(mediaType, responseBody))
                .build();
    }

    /**
     * 获取RequestBody内容
     */
    private String getRequestBody(Request request) {
        // Writes the body into an okio Buffer and decodes it as UTF-8. A null request or body, or
        // an IOException, gives an empty string.
        if (request == null) {
            return "";
        }
        try {
            RequestBody body = request.body();

            if (body == null) {
                return "";
            }
            if (false) {
                throw (IOException) null;
            }
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            return buffer.readString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            IotLogUtil.e("Heytap_error", "error msg =" + e.getMessage() + "  stackTrace=" + e.getStackTrace());
            return "";
        }

    }

    /**
     * Builds {name:value,name:value} in header order. With no headers it returns an empty string,
     * not {}. For example, headers A=1 and B=2 give "{A:1,B:2}".
     */
    private String getRequestHeads(Request request) {

        StringBuffer headerStr = new StringBuffer();
        if (request.headers().size() != 0) {
            headerStr.append("{");
        }
        for (int i = 0; i < request.headers().size(); i++) {
            if (i > 0) {
                headerStr.append(",");
            }
            headerStr.append(request.headers().name(i));
            headerStr.append(":");
            headerStr.append(request.headers().value(i));
        }
        if (request.headers().size() != 0) {
            headerStr.append("}");
        }
        return headerStr.toString();
    }
}
