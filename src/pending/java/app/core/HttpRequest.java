package app.core;

import java.util.Map;

public final class HttpRequest {
    public final RequestData request;

    /**
     * The url is not null-checked here but goes straight to Counters.of; the other references must
     * be non-null.
     */
    public HttpRequest(int i, String url, Map header, Function0 bodyFunction, Function0 contentLengthFunction, Map configs) {
        NullChecks.checkNotNullParameter(header, "header");
        NullChecks.checkNotNullParameter(bodyFunction, "bodyFunction");
        NullChecks.checkNotNullParameter(contentLengthFunction, "contentLengthFunction");
        NullChecks.checkNotNullParameter(configs, "configs");
        this.request = new RequestData(i, Counters.of(url), header, bodyFunction, contentLengthFunction, configs);
    }

    public final RequestData getRequest() {
        return this.request;
    }
}
