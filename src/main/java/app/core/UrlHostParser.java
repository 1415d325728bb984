/*
 * Tests whether a host string looks like an IP literal, and splits a URL into its parts with
 * Android's Uri parser. The parts are returned in a FeatureInfo, or null if any step throws.
 */
package app.core;

import android.net.Uri;

import java.util.List;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

public final class UrlHostParser implements FeatureLookup {
    // Matches IPv6 or IPv4 literal hosts.
    public final Pattern hostPattern = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    @Override
    public boolean isSupported(String host) {
        Intrinsics.checkNotNullParameter(host, "host");
        return this.hostPattern.matcher(host).matches();
    }

    @Override
    public FeatureInfo getFeature(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        try {
            Uri uri = Uri.parse(url);
            Intrinsics.checkNotNullExpressionValue(uri, "uri");
            String scheme = uri.getScheme();
            String userInfo = uri.getUserInfo();
            String authority = uri.getAuthority();
            String host = uri.getHost();
            // getPort gives -1 when the URL names no port.
            int port = uri.getPort();
            List<String> pathSegments = uri.getPathSegments();
            String query = uri.getQuery();
            String fragment = uri.getFragment();
            String uriString = uri.toString();
            return new FeatureInfo(scheme, userInfo, authority, host, port, pathSegments, query, fragment, uriString);
        } catch (Exception unused) {
            // Any exception while parsing or reading parts yields null rather than a partial
            // FeatureInfo.
            return null;
        }
    }
}
