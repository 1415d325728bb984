package com.heytap.smarthome.iot.net.interceptor;

import app.core.JJ;
import app.core.UY;
import app.core.XY;
import app.core.ZA;
import app.core.ZX;
import app.core.cY;
import app.core.r7;

import com.heytap.smarthome.iot.util.IotLogUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Logs start, headers, the POST body, the response text and the elapsed milliseconds of every
 * call.
 */
public class LoggerInterceptor implements ZA {
    private static String TAG = "HTTP_log";

    @Override
    public UY intercept(ZA.a_2 chain) throws IOException {
        long startTime = System.currentTimeMillis();
        final ZX request = chain.a();

        IotLogUtil.d(TAG, "\n");
        IotLogUtil.d(TAG, "| Start:" + request.r() + ",method=" + request.k());
        IotLogUtil.v(TAG, "| Heads:" + getRequestHeads(request) + ",url=" + request.r());
        if ("POST".equals(request.k())) {
            IotLogUtil.v(TAG, "| Param:" + getRequestBody(request) + ",url=" + request.r());
        }

        UY proceed = chain.b(chain.a());

        // This read is outside the try, so a failure here leaves intercept as an exception instead
        // of producing an ExceptionEnd log.
        String responseBody = proceed.i().J();
        JJ mediaType = proceed.i().p();

        try {
            // The elapsed time includes reading the whole response text, not only the wait for the
            // reply.
            long tookMs = System.currentTimeMillis() - startTime;
            IotLogUtil.v(TAG, "| Response:" + responseBody + ",url=" + request.r());
            String timespend = String.valueOf(tookMs);
            IotLogUtil.d(TAG, "| End:" + request.r() + " " + timespend + "毫秒");
        } catch (Exception e) {
            IotLogUtil.e(TAG, "| " + e.getMessage());
            long tookMs = System.currentTimeMillis() - startTime;
            String timespend = String.valueOf(tookMs);
            IotLogUtil.e(TAG, "| ExceptionEnd:" + request.r() + " " + timespend + "毫秒");
        }

        // 响应体已被读取，需用读到的内容重建
        return proceed.g0()
                .b(XY.x(mediaType, responseBody))
                .c();
    }

    /**
     * 获取RequestBody内容
     */
    private String getRequestBody(ZX request) {
        // A null request, a null body and a failed write all log as an empty string.
        if (request == null) {
            return "";
        }
        try {
            cY body = request.a();

            if (body == null) {
                return "";
            }
            if (false) {
                throw (IOException) null;
            }
            r7 buffer = new r7();
            body.h(buffer);
            return buffer.S(StandardCharsets.UTF_8);
        } catch (IOException e) {
            IotLogUtil.e("Heytap_error", "error msg =" + e.getMessage() + "  stackTrace=" + e.getStackTrace());
            return "";
        }

    }

    /**
     * Builds {name:value,name:value}. With no headers it returns "" with no braces.
     */
    private String getRequestHeads(ZX request) {

        StringBuffer headerStr = new StringBuffer();
        if (request.h().size() != 0) {
            headerStr.append("{");
        }
        for (int i = 0; i < request.h().size(); i++) {
            if (i > 0) {
                headerStr.append(",");
            }
            headerStr.append(request.h().b(i));
            headerStr.append(":");
            headerStr.append(request.h().f(i));
        }
        if (request.h().size() != 0) {
            headerStr.append("}");
        }
        return headerStr.toString();
    }
}
