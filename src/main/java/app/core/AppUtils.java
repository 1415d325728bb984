/*
 * Answers questions about installed packages through the PackageManager and ActivityManager of a
 * context, or of BaseApplication's context where none is passed. It covers labels, uids, metadata
 * flags, version codes, running processes, activity availability, and whether the referrer of an
 * activity's launch is in an allow-list. Most lookups log a NameNotFoundException and return a
 * fallback (null, -1, 0, false or the caller's default) instead of throwing. The two version-code
 * getters go through getPackageVersionCode and keep its first nonzero result in the public
 * statics. isSmartHomeVersionSupported reads that cache, so nothing here notices a package updated
 * after its code was cached.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.heytap.mydevices.common.BaseApplication;
import com.heytap.mydevices.common.utils.FlavorUtils;

import java.util.Iterator;
import java.util.List;

/**
 * Static package helpers; the two version codes are cached in unsynchronized statics.
 */
public final class AppUtils {
    /**
     * Public and non-final, so any code can read or overwrite the cached code. The getters trust
     * whatever nonzero value it holds.
     */
    public static long myDevicesVersionCode;
    public static long smartHomeVersionCode;
    /**
     * An instance for callers that expect an object; every method is static, and the class keeps
     * no per-instance state.
     */
    public static final AppUtils INSTANCE = new AppUtils();

    public static final boolean checkActivityCalledAllowed(Activity activity, List<String> whiteList) {
        // These Kotlin runtime checks throw NullPointerException naming the parameter when a Java
        // caller passes null.
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(whiteList, "whiteList");
        // An empty list allows no caller.
        if (whiteList.isEmpty()) {
            Logger2.logger.infoWithTag("APPUtils", "checkIsActivityCalledAllowed, list is empty.");
            // Checked first, so an empty list returns before the intent is touched.
            return false;
        }
        // Remove caller-supplied referrer extras so getReferrer() reports the actual caller, then restore them.
        Intent intent = activity.getIntent();
        String referrer = intent.getStringExtra("android.intent.extra.REFERRER_NAME");
        if (referrer != null) {
            intent.removeExtra("android.intent.extra.REFERRER_NAME");
        }
        Uri uri = (Uri) intent.getParcelableExtra("android.intent.extra.REFERRER");
        if (uri != null) {
            intent.removeExtra("android.intent.extra.REFERRER");
        }
        // Read while the caller-supplied referrer extras are removed, so they cannot change the
        // result.
        Uri referrerUri = activity.getReferrer();
        if (referrer != null) {
            // Putting the extras back leaves the activity's intent as it arrived for code that
            // reads them later; only getReferrer sees it stripped.
            intent.putExtra("android.intent.extra.REFERRER_NAME", referrer);
        }
        if (uri != null) {
            intent.putExtra("android.intent.extra.REFERRER", uri);
        }
        String authority;
        // A missing referrer or authority is compared as an empty name.
        if (referrerUri == null || (authority = referrerUri.getAuthority()) == null) {
            authority = "";
        }
        // Exact match on the referrer authority; there is no prefix or pattern matching.
        boolean isAllowed = whiteList.contains(authority);
        Logger2.logger.infoWithTag("APPUtils", "checkIsActivityCalledAllowed, isAllow: " + isAllowed + ", name:" + authority);
        return isAllowed;
    }

    /**
     * Returns the label in the current locale, the name launchers show. loadLabel falls back to
     * the package name when the app sets no label, so a found package yields a non-null string.
     */
    public static final String getAppName(Context context, String packageName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageItemInfo applicationInfo = packageManager.getPackageInfo(packageName, 0).applicationInfo;
            if (applicationInfo != null) {
                return applicationInfo.loadLabel(packageManager).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logger.errorWithTag("APPUtils", "get app [" + packageName + "] name error " + e.getMessage());
        }
        // Null when the package is absent or has no application info.
        return null;
    }

    public static final String getCurrentPackageName() {
        String packageName = BaseApplication.INSTANCE.getContext().getPackageName();
        return packageName == null ? "" : packageName;
    }

    /**
     * Bundle.getBoolean also returns defaultValue when the key is absent or holds a non-boolean
     * value, so every failure gives the same answer.
     */
    public static final boolean getMetaBoolean(Context context, String packageName, String key, boolean defaultValue) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        ApplicationInfo applicationInfo;
        try {
            // 128 is PackageManager.GET_META_DATA, needed for metaData to be filled in.
            applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 128);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logger.errorWithTag("APPUtils", "getMetaInt NameNotFoundException:", e);
            applicationInfo = null;
        }
        // A missing package or missing metadata yields defaultValue.
        return (applicationInfo != null ? applicationInfo.metaData : null) != null ? applicationInfo.metaData.getBoolean(key, defaultValue) : defaultValue;
    }

    public static final long getMyDevicesVersionCode(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        long versionCode = myDevicesVersionCode;
        // Zero means not cached; a missing package also gives 0, so it is looked up again on every
        // call.
        if (versionCode == 0) {
            versionCode = getPackageVersionCode(context, "com.heytap.mydevices");
            // The write is unsynchronized: threads racing on an empty cache may each do the
            // lookup, and the last write stays.
            myDevicesVersionCode = versionCode;
        }
        return versionCode;
    }

    public static final String getOfficialWebsiteUrl() {
        // Logged before the domestic check, so every call records the brand name even when the
        // domestic host is returned.
        Logger2.logger.debugWithTag("APPUtils", "get Official Website Url Brand " + FlavorUtils.INSTANCE.getBrandName());
        // Domestic builds take precedence over the brand checks; an unmatched brand uses the main
        // site.
        if (FlavorUtils.INSTANCE.isDomestic()) {
            return "www.vendor-main.example";
        }
        // The first brand gets the same host as domestic builds and the fallback; only the second
        // and third brands map to their own hosts. Hosts carry no scheme, so a caller building a
        // URI must add one.
        if (FlavorUtils.INSTANCE.isOppo()) {
            Logger2.logger.debugWithTag("APPUtils", "get Official Website Url isBrandDefault");
            return "www.vendor-main.example";
        }
        if (FlavorUtils.INSTANCE.isRealme()) {
            Logger2.logger.debugWithTag("APPUtils", "get Official Website Url isBrandSecond");
            return "www.vendor-second.example";
        }
        if (FlavorUtils.INSTANCE.isOnePlus()) {
            Logger2.logger.debugWithTag("APPUtils", "get Official Website Url isBrandThird");
            return "www.vendor-third.example";
        }
        return "www.vendor-main.example";
    }

    public static final String getPackageNameForUid(int uid) {
        // For a uid shared by several packages, the package manager returns the shared user name
        // followed by ":" and the uid, not a package name.
        String nameForUid = BaseApplication.INSTANCE.getContext().getPackageManager().getNameForUid(uid);
        // Empty string when no package is known for the uid.
        return nameForUid == null ? "" : nameForUid;
    }

    public static final int getPackageUid(Context context, String packageName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        try {
            // Flags 0 asks for no extra data; only the uid field is read.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            Intrinsics.checkNotNullExpressionValue(applicationInfo, "getApplicationInfo(...)");
            Logger2.logger.debugWithTag("APPUtils", "current uid:" + applicationInfo.uid);
            return applicationInfo.uid;
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logger.errorWithTag("APPUtils", "get package uid error!", e);
            // -1 means the package was not found.
            return -1;
        }
    }

    public static final long getSmartHomeVersionCode(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        long versionCode = smartHomeVersionCode;
        // Same caching as getMyDevicesVersionCode: 0 is never cached.
        if (versionCode == 0) {
            versionCode = getPackageVersionCode(context, "com.heytap.smarthome");
            smartHomeVersionCode = versionCode;
        }
        return versionCode;
    }

    public static final long getPackageVersionCode(Context context, String packageName) {
        // A null packageName throws here, before the check below; only an empty one reaches the 0
        // return.
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        // Null context, empty name or a missing package all give 0.
        if (context == null || TextUtils.isEmpty(packageName)) {
            Logger2.logger.errorWithTag("APPUtils", "Params is null.");
            return 0L;
        }
        try {
            // getLongVersionCode puts versionCodeMajor in the upper 32 bits and versionCode in the
            // lower ones, so a package with versionCode 20100 and no major code reports 20100.
            return context.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logger.errorWithTag("APPUtils", "get app [" + packageName + "] version code error " + e.getMessage());
            return 0L;
        }
    }

    public static final boolean isAppInstalled(Context context, String packageName) {
        Intrinsics.checkNotNullParameter(context, "context");
        // A null or empty name counts as not installed.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Cannot throw, since TextUtils.isEmpty already returned early for null; it acts only
            // as a Kotlin non-null assertion.
            Intrinsics.checkNotNull(packageName);
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logger.infoWithTag("APPUtils", "isAppInstalled fail:" + e.getMessage());
        }
        return packageInfo != null;
    }

    public static final boolean isProcessRunning(Context context, String processName) {
        Object next;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(processName, "processName");
        // The name is Context.ACTIVITY_SERVICE. The instanceof test turns a missing or unexpected
        // service into null, which falls through to the empty list.
        Object systemService = context.getSystemService("activity");
        ActivityManager activityManager = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager != null ? activityManager.getRunningAppProcesses() : null;
        // A missing service or null process list is treated as no running processes.
        if (runningAppProcesses == null) {
            runningAppProcesses = CollectionUtils.emptyList();
        }
        Iterator<ActivityManager.RunningAppProcessInfo> it = runningAppProcesses.iterator();
        // Searches for the first process whose name equals processName exactly. A secondary
        // process matches only if processName includes its suffix, e.g. com.example.app:remote.
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            if (Intrinsics.areEqual(((ActivityManager.RunningAppProcessInfo) next).processName, processName)) {
                break;
            }
        }
        // next stays null only when the loop runs out without a match.
        return next != null;
    }

    public static final boolean isSmartHomeVersionSupported(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // A missing package yields version 0, so it is reported as unsupported.
        return getSmartHomeVersionCode(context) >= 20100;
    }

    public static final boolean isRemoteControlAvailable() {
        try {
            // Availability depends only on whether this activity lookup throws; the logged info is
            // diagnostic.
            ComponentName componentName = new ComponentName("com.oplus.remotecontrol", "com.oplus.remotecontrol.feature.settings.activity.RemoteControlActivity");
            PackageManager packageManager = BaseApplication.INSTANCE.getContext().getPackageManager();
            // getActivityInfo throws NameNotFoundException when the package is absent or has no
            // activity of that class, so both cases give false.
            ActivityInfo serviceInfo = packageManager != null ? packageManager.getActivityInfo(componentName, 0) : null;
            Logger2.logger.debugWithTag("APPUtils", "getServiceInfo: " + (serviceInfo != null ? serviceInfo.packageName : null) + "/" + (serviceInfo != null ? serviceInfo.name : null));
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logger.errorWithTag("APPUtils", "isRemoteAvailable: NameNotFoundException");
            return false;
        }
    }
}
