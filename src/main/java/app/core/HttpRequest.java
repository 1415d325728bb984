/*
 * Builds and holds HTTP request data. Builder collects the URL, method, headers, form params and
 * timeouts. build turns the params into a UTF-8 form body, wraps the body and its length in
 * Function0 suppliers, and passes copies of the maps to the constructor. The constructor stores
 * everything in a RequestData, with the url first passed through Counters.of, and url() reads it
 * back from there.
 */
package app.core;

import android.net.Uri;

import com.heytap.connect.api.request.Method;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class HttpRequest {
    public final RequestData request;

    /**
     * Intrinsics throws if header, either supplier or configs is null, but url is not checked
     * here.
     */
    public HttpRequest(int method, String url, Map header, Function0 bodyFunction, Function0 contentLengthFunction, Map configs) {
        Intrinsics.checkNotNullParameter(header, "header");
        Intrinsics.checkNotNullParameter(bodyFunction, "bodyFunction");
        Intrinsics.checkNotNullParameter(contentLengthFunction, "contentLengthFunction");
        Intrinsics.checkNotNullParameter(configs, "configs");
        this.request = new RequestData(method, Counters.of(url), header, bodyFunction, contentLengthFunction, configs);
    }

    public final RequestData getRequest() {
        return this.request;
    }

    public final String url() {
        return this.request.getUrl();
    }

    /**
     * Collects a request: GET unless a method is set; params go into a form-encoded body; the
     * three timeouts (milliseconds, -1 for none) go into the configs.
     */
    public static final class Builder {
        /**
         * These integer codes are the only method values build ever passes on.
         */
        public static final int GET = 0;
        public static final int POST = 1;

        private String url = "";
        private int method = GET;
        /**
         * Insertion order is kept, so headers and form pairs come out in the order they were
         * added. A repeated name overwrites the earlier value but keeps its first position.
         */
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> params = new LinkedHashMap<>();
        private final Map<String, Object> configs = new LinkedHashMap<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(Method method) {
            // Any value other than POST, including null, maps to GET.
            this.method = method == Method.POST ? POST : GET;
            return this;
        }

        public Builder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder params(Map<String, String> params) {
            // Entries are merged, so later keys overwrite earlier ones, and a null map throws.
            this.params.putAll(params);
            return this;
        }

        /**
         * Stored as boxed Integers under fixed keys, so a second call replaces all three values.
         */
        public Builder timeout(int connectTimeout, int readTimeout, int writeTimeout) {
            configs.put("connectTimeout", connectTimeout);
            configs.put("readTimeout", readTimeout);
            configs.put("writeTimeout", writeTimeout);
            return this;
        }

        public String describeHeaders() {
            return headers.toString();
        }

        public HttpRequest build() {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // The separator goes before every pair except the first.
                if (form.length() > 0) {
                    form.append('&');
                }
                // Example: {a="1 2", b="x&y"} encodes to a=1%202&b=x%26y, and a null value is sent
                // as the text null.
                form.append(Uri.encode(param.getKey()))
                        .append('=')
                        .append(Uri.encode(String.valueOf(param.getValue())));
            }
            // With no params the body is null and its length 0, rather than an empty array.
            final byte[] body = params.isEmpty() ? null : form.toString().getBytes(StandardCharsets.UTF_8);
            // The body is computed once here, and each supplier call returns that same array.
            Function0<byte[]> bodyFunction = () -> body;
            Function0<Long> contentLengthFunction = () -> body == null ? 0L : (long) body.length;
            // The maps are copied, so builder calls made after build do not change a request that
            // was already built.
            return new HttpRequest(method, url, new LinkedHashMap<>(headers), bodyFunction, contentLengthFunction,
                    new LinkedHashMap<>(configs));
        }
    }
}
