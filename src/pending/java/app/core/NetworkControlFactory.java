/*
 * Chooses the request implementation for a task: OkHttpRequest while the static useLocalControl
 * flag is true, otherwise HttpsURLConnectionNetworkControl.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import com.oplus.nearx.track.internal.upload.net.control.HttpsURLConnectionNetworkControl;

public final class NetworkControlFactory {
    public static final NetworkControlFactory instance = new NetworkControlFactory();
    /**
     * Mutable global switch that is read on each call, so changing it affects only later calls.
     */
    public static boolean useLocalControl = true;

    public final ValueProvider createNetworkControl(long taskId, TrackRequest trackRequest) {
        // A null trackRequest fails here, before either constructor runs.
        Intrinsics.checkParameterIsNotNull(trackRequest, "trackRequest");
        return useLocalControl ? new OkHttpRequest(taskId, trackRequest) : new HttpsURLConnectionNetworkControl(taskId, trackRequest);
    }
}
