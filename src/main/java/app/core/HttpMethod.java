package app.core;

import kotlin.jvm.internal.Intrinsics;

/**
 * Helpers classifying HTTP methods by their request body rules:
 *
 * <pre>
 *     - `GET` &amp; `HEAD`: these requests can not have request body
 *     - `POST`, `PUT`, `PATCH`, `PROPPATCH` &amp; `REPORT`: these requests must have request body
 * </pre>
 */
public final class HttpMethod {
    /**
     * Shared instance for calling the non-static PROPFIND checks.
     */
    public static final HttpMethod instance = new HttpMethod();

    public static final boolean isRequestBodyAllowed(String method) {
        Intrinsics.checkNotNullParameter(method, "method");
        // Every method other than GET and HEAD may carry a body, including unknown method names.
        return (!Intrinsics.areEqual(method, "GET")) && (!Intrinsics.areEqual(method, "HEAD"));
    }

    public static final boolean isRequestBodyRequired(String method) {
        Intrinsics.checkNotNullParameter(method, "method");
        // Required implies allowed, since none of these five is GET or HEAD. Methods such as
        // DELETE are allowed a body but do not require one.
        return Intrinsics.areEqual(method, "POST") || Intrinsics.areEqual(method, "PUT") || Intrinsics.areEqual(method, "PATCH") || Intrinsics.areEqual(method, "PROPPATCH") || Intrinsics.areEqual(method, "REPORT");
    }

    /**
     * Instance methods, unlike the two above, so they are reached through the shared instance.
     */
    public final boolean isNotPropfind(String method) {
        Intrinsics.checkNotNullParameter(method, "method");
        return !Intrinsics.areEqual(method, "PROPFIND");
    }

    public final boolean isPropfind(String method) {
        Intrinsics.checkNotNullParameter(method, "method");
        return Intrinsics.areEqual(method, "PROPFIND");
    }
}
