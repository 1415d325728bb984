/*
 * Answers whether a host is supported by delegating to HostValidator, and splits a URL into its
 * components by parsing it with an HttpUrl builder that has no base URL. Any parse failure, such
 * as a malformed URL, makes getFeature return null instead of throwing.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class HttpUrlPolicy implements FeatureLookup {
    @Override
    public boolean isSupported(String host) {
        Intrinsics.checkNotNullParameter(host, "host");
        return HostValidator.isValidHost(host);
    }

    @Override
    public UrlComponents getFeature(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        try {
            HttpUrl httpUrl = new HttpUrl.Builder().parse(null, url).build();
            return new UrlComponents(httpUrl.scheme(), httpUrl.username(), httpUrl.password(), httpUrl.host(), httpUrl.port(), httpUrl.pathSegments(), httpUrl.query(), httpUrl.fragment(), httpUrl.toString());
        } catch (Exception unused) {
            return null;
        }
    }
}
