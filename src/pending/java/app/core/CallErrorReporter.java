/*
 * Appends an exception's class name and message, joined by a colon, to the error log of the record
 * found for a call. For example, an IOException with message timeout gives
 * java.io.IOException:timeout. Calls with no record are ignored.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class CallErrorReporter {
    public static final CallErrorReporter INSTANCE = new CallErrorReporter();

    public static final void reportError(Client client, HttpCall call, Exception e) {
        Intrinsics.g(client, "client");
        Intrinsics.g(call, "call");
        Intrinsics.g(e, "e");
        CallRecord current = CallRecords.find(call);
        if (current != null) {
            current.getDetails().getErrorLog().append(e.getClass().getName()).append(":").append(e.getMessage());
        }
    }
}
