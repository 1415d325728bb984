// Stand-in for the client of the system self-update (SAU) service, which checks for and downloads
// a business configuration package. The update service is part of the vendor OS; a device without
// it has no update to offer, so a check reports "no update" (0) and a download reports failure (16).
package app.core;

import android.content.Context;

public final class SauClient {
    private static final int RESULT_NO_UPDATE = 0;
    private static final int STATUS_FAILED = 16;

    private final Context context;
    private final LibBase callback;

    private SauClient(Context context, LibBase callback) {
        this.context = context;
        this.callback = callback;
    }

    public static SauClient create(Context context, LibBase callback) {
        return new SauClient(context, callback);
    }

    public void checkUpdate(String busCode, boolean userAction) {
        if (callback != null) {
            callback.onCheckResult(busCode, RESULT_NO_UPDATE);
        }
    }

    public void download(String busCode, boolean wifiOnly, boolean silent, boolean userAction, boolean keepOld) {
        if (callback != null) {
            callback.onDownloadStatus(busCode, 0L, 0L, 0L, STATUS_FAILED);
        }
    }
}
