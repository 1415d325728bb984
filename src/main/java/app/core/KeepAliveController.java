/*
 * Keeps a process keep-alive setting in step with whether a remote card is active, sharing all
 * state through static volatile fields. Activation applies at once. Deactivation is posted to the
 * main looper with a 30 second delay, and on run it applies only if no card became active in
 * between. applyIfNeeded calls ProcessKeeper only when the wanted value differs from the last
 * applied one and the accessory package is present. That package check is cached for one hour.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.heytap.mydevices.common.BaseApplication;

import kotlin.jvm.internal.Intrinsics;

public final class KeepAliveController {

    private static final String TAG = "OafKeepAliveController";
    private static final String OAF_PKG = "com.heytap.accessory";

    public static volatile boolean remoteCardActive = false;
    /**
     * Last value passed to ProcessKeeper; null until the first successful apply, so the first call
     * always goes through.
     */
    public static volatile Boolean appliedEnabled = null;

    public static volatile Boolean accessoryInstalled = null;
    public static volatile long installedCheckTime = 0L;

    /**
     * One hour, 3,600,000 ms, compared against SystemClock.elapsedRealtime, which keeps counting
     * during sleep and does not follow wall-clock changes.
     */
    private static final long INSTALLED_CACHE_TTL = 60L * 60L * 1000L;

    public static final KeepAliveController instance = new KeepAliveController();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final long CLOSE_DELAY = 30L * 1000L;
    public static final Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            instance.applyIfNotRemoteActive();
        }
    };

    public final void applyIfNotRemoteActive() {
        if (remoteCardActive) {
            return;
        }
        applyIfNeeded();
    }

    public final void applyIfNeeded() {
        boolean desired = remoteCardActive;
        if (Intrinsics.areEqual(appliedEnabled, desired)) {
            return;
        }

        Context context = BaseApplication.INSTANCE.getContext();

        // appliedEnabled is written only after this check passes, so while the package is missing
        // every later call tries again instead of being skipped as already applied.
        if (!isAccessoryInstalled(context)) {
            Logger2.forest.logWithTag(TAG, "applyIfNeeded: com.heytap.accessory not installed, ignore. enabled=" + desired);
            return;
        }

        appliedEnabled = desired;
        Logger2.forest.infoWithTag(TAG, "applyIfNeeded enabled=" + desired + " remote=" + remoteCardActive);
        ProcessKeeper.setKeepAlive(context, context.getPackageName(), desired ? 1 : 0);
    }

    public final boolean isAccessoryInstalled(Context context) {
        long now = SystemClock.elapsedRealtime();
        Boolean cached = accessoryInstalled;
        if (cached != null && (now - installedCheckTime) < INSTALLED_CACHE_TTL) {
            Logger2.forest.debugWithTag(TAG, "isAccessoryInstalled: hit cache=" + cached);
            return cached;
        }

        boolean installed = AppUtils.isAppInstalled(context, OAF_PKG);
        accessoryInstalled = installed;
        installedCheckTime = now;

        Logger2.forest.infoWithTag(TAG, "isAccessoryInstalled: refresh installed=" + installed);
        return installed;
    }

    public final void setRemoteCardActive(boolean active) {
        if (active) {
            // Any pending delayed close is cancelled first, so a quick re-activation keeps
            // keep-alive on even when the flag is already true.
            mainHandler.removeCallbacks(closeRunnable);
            if (remoteCardActive) {
                Logger2.forest.logWithTag(TAG, "remoteCardActive already true return!!");
                return;
            }
            remoteCardActive = true;
            applyIfNeeded();
            return;
        }
        remoteCardActive = false;
        // Closing is delayed so that a quick re-activation cancels it.
        if (!mainHandler.hasCallbacks(closeRunnable)) {
            mainHandler.postDelayed(closeRunnable, CLOSE_DELAY);
            Logger2.forest.debugWithTag(TAG, "schedule close after " + (CLOSE_DELAY) + "ms");
        }
    }
}
