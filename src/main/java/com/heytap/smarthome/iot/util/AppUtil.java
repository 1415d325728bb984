/*
 * Static, process-wide helpers for app and device facts: API environment, app context, version
 * info, ROM version, brand, locale, device id and a server time offset. Several getters cache
 * their first successful lookup in static fields and retry while the cache still holds its
 * sentinel. setAppContext must run before the methods that go through getAppContext; without it
 * they throw CustomContextNullException or fall back to -1 or the plain brand.
 */
package com.heytap.smarthome.iot.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.os.OplusBuild;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.TimeZone;

public class AppUtil {

  /**
   * setAppContext overwrites this with the context's package name when that name is not empty.
   */
  public static String APPID = "com.heytap.mydevices";

  public static final int API_ENV_DEBUG = 0;
  public static final int API_ENV_RELEASE = 1;
  private static int API_ENV = API_ENV_RELEASE;
  private static final int ONE_PLUS_ACCOUNT_APK_350 = 350;
  private static Context mContext;
  private static String TAG = "AppUtil";

  /**
   * -1 means not looked up yet. noSupportCamera retries while the value is <= 0, so a missing
   * package is looked up again on every call.
   */
  private static int mSmartHomeVersion = -1;
  private static String COLOR_OS_VERSION = "";
  private static String COLOR_OS_ROM_NAME = "";
  private static final String BRAND_ONEPLUS = "oneplus";
  private static final String USERCENTER_APKNAME_VIP = "com.heytap.vip";
  private static int mSdkVersionCode = -1;
  private static String mSdkVersionName = "";
  private static int mColorOSVersion = -1;
  /**
   * Offset that getSysServiceTs subtracts from a local timestamp; it stays 0 until
   * setDeltaServiceTs is called.
   */
  private static long DELTA_TS_APP_SERVICE = 0;
  private static String mDuid = "000000000000000";

  public static int getApiEnv() {
    return API_ENV;
  }

  public static void setApiEnv(int apiEnv) {
    Log.d("IOTLOG", "env=" + apiEnv);
    // Choosing debug also turns logging on, and switching back to release does not turn it off.
    if (apiEnv == API_ENV_DEBUG) {
      IotLogUtil.setShowLog(true);
    }
    API_ENV = apiEnv;
  }

  public static boolean isDebugEnv() {
    return getApiEnv() == API_ENV_DEBUG;
  }

  public static Context getAppContext() throws CustomContextNullException {
    if (null == mContext) {
      throw new CustomContextNullException("getAppContext mContext =null");
    }
    return mContext;
  }

  public static class CustomContextNullException extends Exception {
    public CustomContextNullException(String s) {
      super(s);
    }

    /**
     * Ignores the constructor argument and always returns the same fixed text.
     */
    @Override
    public String getMessage() {
      return "getAppContext mContext =null";
    }
  }

  public static void setAppContext(Context context) {
    // Passing null clears the context but leaves APPID at its previous value.
    mContext = context;
    if (context != null) {
      String packageName = context.getPackageName();
      if (StringUtils.isNotEmpty(packageName)) {
        APPID = packageName;
      }
    }
  }

  /**
   * 获取APP versionCode
   *
   * @return APP当前版本号
   */
  public static final String getAppVersionCode(Context context) {
    // -1 marks an empty cache. A failed lookup leaves it at -1, so "-1" is returned and the lookup
    // runs again next time. The context argument is only used on that first lookup.
    if (-1 == mSdkVersionCode) {
      PackageManager manager = context.getPackageManager();
      try {
        PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
        mSdkVersionCode = packageInfo.versionCode;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return mSdkVersionCode + "";
  }

  /**
   * 获取APP versionName
   *
   * @return APP当前版本号
   */
  public static final String getAppVersionName(Context context) {
    // A null or empty versionName counts as not cached, so the lookup repeats until it gives a
    // non-empty name.
    if (TextUtils.isEmpty(mSdkVersionName)) {
      PackageManager manager = context.getPackageManager();
      try {
        PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
        mSdkVersionName = packageInfo.versionName;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return mSdkVersionName;
  }

  public static String getMobileRomVersion() {
    if (TextUtils.isEmpty(COLOR_OS_VERSION)) {
      try {
        Class<?> clz = Class.forName("android.os.SystemProperties");
        Method get = clz.getMethod("get", String.class, String.class);
        // SystemProperties is a hidden platform class, so it is reached by reflection; "0" is the
        // default when the property is unset.
        COLOR_OS_VERSION = (String) get.invoke(clz, "ro.build.version.oplusrom", "0");
        IotLogUtil.d(TAG, "getMobileRomVersion oplusrom-COLOR_OS_VERSION="+COLOR_OS_VERSION);
      } catch (Exception e) {
        e.printStackTrace();
      }

      // The second key is tried only if the first gave empty or "0". Its result, even "0", is
      // non-empty and so stays cached with no further lookups.
      if (TextUtils.isEmpty(COLOR_OS_VERSION) || COLOR_OS_VERSION.equals("0")){
        try {
          Class<?> clz = Class.forName("android.os.SystemProperties");
          Method get = clz.getMethod("get", String.class, String.class);
          COLOR_OS_VERSION = (String) get.invoke(clz, "ro.build.version.opporom", "0");
          IotLogUtil.d(TAG, "getMobileRomVersion opporom-COLOR_OS_VERSION="+COLOR_OS_VERSION);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return COLOR_OS_VERSION;
  }

  public static int getColorOSVersion() {
    // A value given to setColorOSVersion is used only while it is positive; 0 or below falls back
    // to OplusBuild.getOplusOSVERSION(), which is not cached.
    if (mColorOSVersion > 0) {
      return mColorOSVersion;
    }
    return OplusBuild.getOplusOSVERSION();
  }

  public static void setColorOSVersion(int colorOSVersion) {
    mColorOSVersion = colorOSVersion;
  }

  public static boolean noSupportCamera() {
    if (mSmartHomeVersion <= 0) {
      try {
        mSmartHomeVersion = getOtherAppVersion("com.heytap.smarthome");
        IotLogUtil.d("getOtherAppVersion", "smartHomeVersion = " + mSmartHomeVersion);
      } catch (CustomContextNullException e) {
        IotLogUtil.d("getOtherAppVersion", "CustomContextNullException");
      }
    }
    // An app that is not installed, or any failed lookup, leaves -1 here, so the method returns
    // true.
    return mSmartHomeVersion < 11750;
  }

  private static int getOtherAppVersion(String appId) throws CustomContextNullException {
    // CustomContextNullException from getAppContext is caught by the same catch, so a missing
    // context also gives -1.
    try {
      return getAppContext().getPackageManager()
          .getPackageInfo(appId, 256).versionCode;
    } catch (Exception e) {
      IotLogUtil.d("getOtherAppVersion", "not found");
    }
    return -1;
  }

  /**
   * Same lookup as getOtherAppVersion, but the result is not cached.
   */
  public static int getSmarthomeAppVersion() {
    try {
      return getAppContext().getPackageManager()
          .getPackageInfo("com.heytap.smarthome", 256).versionCode;
    } catch (Exception e) {
      IotLogUtil.d("getSmarthomeAppVersion", "not found");
    }
    return -1;
  }

  public static boolean isOnePlusBrand() throws CustomContextNullException {
    boolean isOnePlus = false;
    String brand = Build.BRAND;
    if (!TextUtils.isEmpty(brand)) {
      // True only when the brand matches, ignoring case, and the package in USERCENTER_APKNAME_VIP
      // is installed. The context is needed, and can throw, only when the brand matches.
      if (brand.equalsIgnoreCase(BRAND_ONEPLUS)) {
        isOnePlus = isAppInstalled(getAppContext(), USERCENTER_APKNAME_VIP);
      }
    }
    return isOnePlus;
  }

  public static boolean isAppInstalled(Context context, String packageName) {
    if (context == null || StringUtils.isEmpty(packageName)) {
      return false;
    } else {
      PackageManager packageManager = context.getPackageManager();
      try {
        // 获取指定包名的应用信息
        PackageInfo packageinfo = packageManager.getPackageInfo(packageName, 0);
        return true;
      } catch (Exception e) {
        return false;
      }
    }
  }

  /**
   * 获取android.os.Build.BRAND，一加强制转换为"oneplus"
   */
  public static String getBrand() {
    try {
      if (isOnePlusBrand()) {
        return BRAND_ONEPLUS;
      } else {
        // Any other brand comes back lower-cased; for example, "Abc" gives "abc".
        return Build.BRAND.toLowerCase();
      }
    } catch (CustomContextNullException e) {
      return Build.BRAND.toLowerCase(); // 默认返回本机的厂商。
    }
  }

  public static String getTimeZone() {
    TimeZone tz = TimeZone.getDefault();
    // false requests the standard-time name, so the text stays the same across daylight-saving
    // changes.
    return tz.getDisplayName(false, TimeZone.SHORT);
  }

  public static String getCountry() {
    Locale locale;
    String country;
    locale = Locale.getDefault();
    country = locale.getCountry();
    // Lower-cased ISO country code; this is empty when the default locale has no country.
    country = country.toLowerCase();
    return country;
  }

  public static void setDeltaServiceTs(long deltaTs) {
    AppUtil.DELTA_TS_APP_SERVICE = deltaTs;
  }

  public static void setDuid(String duid) {
    mDuid = duid;
  }

  public static String getDuid() {
    return mDuid;
  }

  public static String getSdkVersion() {
    return "30086";
  }

  public static String getSystemProperties(String key, String defaultValue) {
    Class<?> clz = ReflectHelp.getClassFromName("android.os.SystemProperties");
    String value = (String) ReflectHelp
        .invokeStatic(clz, "get", new Class[]{String.class, String.class},
            new Object[]{key, defaultValue});

    return value;
  }

  public static long getSysServiceTs(long curTs) {
    // For example, curTs 1000 with a delta of 250 gives 750.
    return curTs - DELTA_TS_APP_SERVICE;
  }

  /**
   * 获取UiEngine版本号
   */
  public static int getUiEngineVersionCode() {
    // Stays -1 when the package is missing or the app context was never set.
    int versionCode = -1;
    try {
      PackageInfo packageInfo = getAppContext().getPackageManager()
          .getPackageInfo("com.oplus.smartengine", 0);
      versionCode = packageInfo.versionCode;
    } catch (Exception e) {
      IotLogUtil.d("getUiEngineVersionCode", "not found");
    }
    return versionCode;
  }
}
