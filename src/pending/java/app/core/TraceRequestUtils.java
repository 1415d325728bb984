/*
 * Reads and writes per-request settings kept in a RequestAttachInfo tag on OkHttp requests.
 * attachConfig places the tag on a request builder. The getters read it through
 * RequestConfigs.getAttachInfo and fall back to defaults when it or its HttpConfig is absent. The
 * setters change it in place and do nothing when it is absent.
 */
package app.core;

import okhttp3.Request;

import com.heytap.trace.TraceLevel;

public final class TraceRequestUtils {
    public static final TraceRequestUtils INSTANCE = new TraceRequestUtils();

    public final void attachConfig(Request.Builder request) {
        nB.g(request, "request");
        RequestAttachInfo requestAttachInfo = (RequestAttachInfo)request.getTag(RequestAttachInfo.class);
        if (requestAttachInfo == null) {
            // A new info object is made only when the builder carries none, so an existing tag and
            // its settings are kept.
            requestAttachInfo = new RequestAttachInfo(null, 1, null);
        }

        // Writing the tag back, even when it was already present, ensures the builder holds it
        // afterwards.
        request.setTag(RequestAttachInfo.class, requestAttachInfo);
    }

    public final int getDurationLimit(Request request, int defaultValue) {
        nB.g(request, "request");
        RequestAttachInfo requestAttachInfo = RequestConfigs.getAttachInfo(request);
        // The limit comes from getSessionId through Counters.valueOrZero. Any result not above
        // zero yields defaultValue; for example, 0 with a default of 5000 returns 5000.
        int durationLimit = Counters.valueOrZero(requestAttachInfo != null ? requestAttachInfo.getSessionId() : null);
        return durationLimit > 0 ? durationLimit : defaultValue;
    }

    public final int getRetryCount(Request request) {
        nB.g(request, "request");
        RequestAttachInfo requestAttachInfo = RequestConfigs.getAttachInfo(request);
        HttpConfig httpConfig;
        // The retry count is the HttpConfig index. A missing info or config passes null to
        // Counters.valueOrZero instead.
        return Counters.valueOrZero((requestAttachInfo == null || (httpConfig = requestAttachInfo.getHttpConfig()) == null) ? null : httpConfig.getIndex());
    }

    public final int getTimeoutLimit(Request request, int defaultValue) {
        nB.g(request, "request");
        RequestAttachInfo requestAttachInfo = RequestConfigs.getAttachInfo(request);
        int timeoutLimit = Counters.valueOrZero(requestAttachInfo != null ? requestAttachInfo.getTimeoutMillis() : null);
        return timeoutLimit > 0 ? timeoutLimit : defaultValue;
    }

    public final TraceLevel getTraceLevel(Request request) {
        TraceLevel traceLevel;
        nB.g(request, "request");
        RequestAttachInfo requestAttachInfo = RequestConfigs.getAttachInfo(request);
        // TraceLevel.DEFAULT is used when either the info or its level is null.
        return (requestAttachInfo == null || (traceLevel = requestAttachInfo.getTraceLevel()) == null) ? TraceLevel.DEFAULT : traceLevel;
    }

    public final String getTraceTag(Request request) {
        nB.g(request, "request");
        RequestAttachInfo requestAttachInfo = RequestConfigs.getAttachInfo(request);
        // The tag is the stored target IP, or null when the request carries no info.
        return requestAttachInfo != null ? requestAttachInfo.getTargetIp() : null;
    }

    public final boolean isSamplingEnabled(Request request) {
        nB.g(request, "request");
        boolean enabled = false;
        RequestAttachInfo requestAttachInfo = RequestConfigs.getAttachInfo(request);
        HttpConfig httpConfig;
        if (requestAttachInfo != null && (httpConfig = requestAttachInfo.getHttpConfig()) != null) {
            enabled = httpConfig.getEnabled();
        }
        return enabled;
    }

    public static final boolean shouldTrace(Request request) {
        nB.g(request, "request");
        RequestAttachInfo requestAttachInfo = RequestConfigs.getAttachInfo(request);
        // Requests without attach info count as traceable; otherwise the info's keep-alive flag
        // decides.
        return requestAttachInfo != null ? requestAttachInfo.isKeepAlive() : true;
    }

    public final void setSampleRate(Request request, int sampleRate) {
        nB.g(request, "request");
        RequestAttachInfo requestAttachInfo = RequestConfigs.getAttachInfo(request);
        if (requestAttachInfo != null) {
            // The sample rate is stored as the info's packet size.
            requestAttachInfo.setPacketSize(sampleRate);
        }
    }

    public final void enableSampling(Request request) {
        nB.g(request, "request");
        RequestAttachInfo requestAttachInfo = RequestConfigs.getAttachInfo(request);
        HttpConfig httpConfig;
        if (requestAttachInfo != null && (httpConfig = requestAttachInfo.getHttpConfig()) != null) {
            httpConfig.setEnabled(true);
        }
    }

    public final void setRetryCount(Request request, int retryCount) {
        nB.g(request, "request");
        RequestAttachInfo requestAttachInfo = RequestConfigs.getAttachInfo(request);
        HttpConfig httpConfig;
        if (requestAttachInfo != null && (httpConfig = requestAttachInfo.getHttpConfig()) != null) {
            // Stored as the HttpConfig index, which getRetryCount reads back.
            httpConfig.setIndex(retryCount);
        }
    }

    public final void setTraceTag(Request request, String tag) {
        nB.g(request, "request");
        RequestAttachInfo requestAttachInfo = RequestConfigs.getAttachInfo(request);
        if (requestAttachInfo != null) {
            // The tag passes through Counters.emptyIfNull before becoming the target IP that
            // getTraceTag returns.
            requestAttachInfo.setTargetIp(Counters.emptyIfNull(tag));
        }
    }
}
