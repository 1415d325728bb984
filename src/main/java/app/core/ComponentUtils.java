/*
 * Wraps Android component calls (receiver and content observer registration, activity launches, a
 * content provider call and an activity-manager call) so that an exception is caught and logged
 * under the tag "ComponentUtils" instead of reaching the caller. Activity launches pick one of two
 * paths. When APPFeatureUtils reports flexible window support, options carrying flexible-window
 * extras are passed through FlexibleWindowManager; otherwise a plain startActivity is used. Only
 * registerReceiverSafe and startActivitySafe return a value the caller can check; the rest log and
 * return nothing.
 */
package app.core;

import android.app.ActivityOptions;
import android.app.OplusActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.heytap.mydevices.common.utils.APPFeatureUtils;
import com.oplus.flexiblewindow.FlexibleWindowManager;

import java.util.Locale;

public abstract class ComponentUtils {
    /**
     * Returns whatever registerReceiver returns, or null when it throws. registerReceiver also
     * returns null when no sticky broadcast matches, so null alone does not mean failure.
     */
    public static final Intent registerReceiverSafe(Context context, BroadcastReceiver receiver, IntentFilter intentFilter) {
        try {
            return context.registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            Logger2.logger.errorWithTag("ComponentUtils", "register receiver error: " + e.getMessage());
            return null;
        }
    }

    /**
     * flexibleDescendant is passed on as the FlexibleDescendant flag. FlexibleWindowManager merges
     * the bundle into the basic options.
     */
    public static final void startFlexibleActivity(Context context, Intent intent, boolean flexibleDescendant) {
        ActivityOptions options = ActivityOptions.makeBasic();
        Bundle bundle = new Bundle();
        bundle.putBoolean("androidx.activity.StartFlexibleActivity", true);
        bundle.putBoolean("androidx.activity.FlexibleDescendant", flexibleDescendant);
        // A right-to-left locale gives position 1. Every other locale gives 2.
        bundle.putInt("androidx.activity.FlexiblePosition", TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) != View.LAYOUT_DIRECTION_RTL ? 2 : 1);
        // A failed launch is logged and swallowed, so the caller cannot tell whether the activity
        // started.
        try {
            context.startActivity(intent, FlexibleWindowManager.getInstance().setExtraBundle(options, bundle));
        } catch (Exception e) {
            Logger2.logger.errorWithTag("ComponentUtils", "startFlexibleActivity e: " + e);
        }
    }

    public static final void registerContentObserverSafe(Context context, Uri uri, boolean notifyForDescendants, ContentObserver observer) {
        try {
            context.getContentResolver().registerContentObserver(uri, notifyForDescendants, observer);
        } catch (Exception e) {
            Logger2.logger.errorWithTag("ComponentUtils", "register content observer " + uri + " error: " + e.getMessage());
        }
    }

    public static void startFlexibleActivityDefaults(Context context, Intent intent, boolean flexibleDescendant, int mask, Object marker) {
        // Bit 2 of mask replaces flexibleDescendant with its default, false. For example, mask = 2
        // forces false, while mask = 0 keeps flexibleDescendant.
        if ((mask & 2) != 0) {
            flexibleDescendant = false;
        }
        startFlexibleActivity(context, intent, flexibleDescendant);
    }

    /**
     * With flexible windows supported, the launch always takes the flexible path with
     * FlexibleDescendant false, because mask 2 overrides the argument. Without support it falls
     * back to startActivitySafe and drops its boolean result.
     */
    public static final void startActivityAdaptive(Context context, Intent intent, boolean flexibleDescendant) {
        if (APPFeatureUtils.isFlexibleWindowSupported()) {
            startFlexibleActivityDefaults(context, intent, false, 2, null);
        } else {
            startActivitySafe(context, intent);
        }
    }

    public static void startActivityAdaptiveDefaults(Context context, Intent intent, boolean flexibleDescendant, int mask, Object marker) {
        // Same mask rule: bit 2 of mask resets flexibleDescendant to false.
        if ((mask & 2) != 0) {
            flexibleDescendant = false;
        }
        startActivityAdaptive(context, intent, flexibleDescendant);
    }

    public static final void unregisterContentObserverSafe(Context context, ContentObserver observer) {
        try {
            context.getContentResolver().unregisterContentObserver(observer);
        } catch (Exception e) {
            Logger2.logger.errorWithTag("ComponentUtils", "unregister content observer error: " + e.getMessage());
        }
    }

    /**
     * Returns true only when startActivity returns without throwing. A null intent returns false
     * before any call, and a null context throws inside the try, is caught and also gives false.
     */
    public static final boolean startActivitySafe(Context context, Intent intent) {
        if (intent == null) {
            Logger2.logger.warnWithTag("ComponentUtils", "startActivitySafe context is null or intent is null");
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger2.logger.errorWithTag("ComponentUtils", "startActivitySafe failed -> " + e);
            return false;
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * That case, like any other exception, is only logged, so unregistering one receiver twice
     * just logs an error.
     */
    public static final void unregisterReceiverSafe(Context context, BroadcastReceiver broadcastReceiver) {
        try {
            context.unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
             Logger2.logger.errorWithTag("ComponentUtils", "unregister receiver error: " + e.getMessage());
        }
    }

    /**
     * Calls the method com.oplus.mydevices.launchCards on the launcher_cards provider with an
     * empty string and an empty Bundle, and discards the returned Bundle. A null resolver skips
     * the call silently; an unknown provider or any other exception is logged.
     */
    public static final void launchCardsProcessByProvider(Context context) {
        Uri uri;
        ContentResolver contentResolver;
        try {
            uri = Uri.parse("content://com.oplus.mydevices.authority.launcher_cards");
            contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                contentResolver.call(uri, "com.oplus.mydevices.launchCards", "", new Bundle());
            }
        } catch (Exception e) {
            Logger2.logger.errorWithTag("ComponentUtils", "launchCardsProcessByProvider error." + e.getMessage());
        }
    }

    /**
     * Looks up this package's own uid through PackageManager, logs it with the package name, then
     * passes both to handleAppFromControlCenter. A NameNotFoundException from the lookup lands in
     * the general catch, and then the manager is not called.
     */
    public static final void handleControlCenterApp(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            int uid = applicationInfo.uid;
            Logger2.Forest forest = Logger2.logger;
            StringBuilder sb = new StringBuilder();
            sb.append("handel app from control center, uid: ");
            sb.append(uid);
            sb.append(", pkg: ");
            sb.append(packageName);
            forest.infoWithTag("ComponentUtils", sb.toString());
            new OplusActivityManager().handleAppFromControlCenter(packageName, uid);
        } catch (Exception e) {
             Logger2.logger.errorWithTag("ComponentUtils", "handle app from control\uff0c" + e.getMessage());
        }
    }

}
