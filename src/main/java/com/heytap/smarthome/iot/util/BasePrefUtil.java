/*
 * Stores app-wide preference values (language resource versions per module and region, log level
 * and its change time, test-environment flag and test ssoid) in one private file named after the
 * package plus "_main_prefs". inspect loads mPref lazily from the first context it gets and reuses
 * it from then on, so context arguments on later calls are ignored. The language-resource methods
 * take the context from AppUtil and swallow any failure. The other methods need a non-null context
 * on their first use.
 */
package com.heytap.smarthome.iot.util;

import android.content.Context;
import android.content.SharedPreferences;

public class BasePrefUtil {
  private static final String P_LANGUAGE_RESOURCE_HEADER = "p_language_resource_region.";
  public static final int P_LANGUAGE_RESOURCE_DEFAULT = -1;
  private static final String P_LOG_LEVEL = "p_basic_log_level";
  private static final String P_LOG_LEVEL_LAST_CHANGE_TIME = "p_basic_log_last_change_time";
  private static final String SDK_TEST_ENV = "p_basic_sdk_test_env";
  private static final String SDK_TEST_SSOID = "p_basic_sdk_test_ssoid";
  /**
   * Shared by every method once inspect has loaded it.
   */
  private static SharedPreferences mPref;

  public static String getFinalLanguageResourcePreKey(String languageResourceModule,
      String region) {
    // For example, module "m" and region "r" give the key "p_language_resource_region.m-r".
    return P_LANGUAGE_RESOURCE_HEADER + languageResourceModule + "-" + region;
  }

  public static int getLanguageResourceVersion(String languageResourceModule, String region) {
    try {
      inspect(AppUtil.getAppContext());
      return mPref.getInt(
          getFinalLanguageResourcePreKey(languageResourceModule, region),
          P_LANGUAGE_RESOURCE_DEFAULT);
    } catch (Throwable e) {

    }
    return P_LANGUAGE_RESOURCE_DEFAULT;
  }

  public static void setLanguageResourceVersion(String languageResourceModule,
      String region,
      int version) {
    try {
      inspect(AppUtil.getAppContext());
      SharedPreferences.Editor editor = mPref.edit();
      editor.putInt(getFinalLanguageResourcePreKey(languageResourceModule, region), version);
      editor.apply();
    } catch (Throwable e) {

    }
  }

  public static int getLogLevel(Context context) {
    inspect(context);
    // Returns 4 when no level has been stored.
    return mPref.getInt(P_LOG_LEVEL, 4);
  }

  public static long getLogLevelLastChangeTime(Context context) {
    inspect(context);
    return mPref.getLong(P_LOG_LEVEL_LAST_CHANGE_TIME, 0);
  }

  private static void inspect(Context context) {
    // Only the context from the first call is used; later ones do not change which file is read.
    if (null == mPref) {
      mPref = getMainSharedPreferences(context);
    }
  }

  public static SharedPreferences getMainSharedPreferences(Context context) {
    return context
        .getSharedPreferences(context.getPackageName() + "_main_prefs", Context.MODE_PRIVATE);
  }

  public static void setLogLevel(Context context, int logLevel) {
    inspect(context);
    SharedPreferences.Editor editor = mPref.edit();
    editor.putInt(P_LOG_LEVEL, logLevel);
    editor.apply();
  }

  public static void setLogLevelLastChangeTime(Context context, Long changeTime) {
    inspect(context);
    SharedPreferences.Editor editor = mPref.edit();
    // The Long is unboxed here, so passing null throws NullPointerException.
    editor.putLong(P_LOG_LEVEL_LAST_CHANGE_TIME, changeTime);
    editor.apply();
  }

  public static void setSdkTestEnv(Context context, boolean isSdkTestEnvNew) {
    inspect(context);
    SharedPreferences.Editor editor = mPref.edit();
    editor.putBoolean(SDK_TEST_ENV, isSdkTestEnvNew);
    editor.apply();
  }

  public static boolean isAccountSdkTestEnv(Context context) {
    inspect(context);
    return mPref.getBoolean(SDK_TEST_ENV, false);
  }

  public static void setSdkTestSsoid(Context context, String ssoid) {
    inspect(context);
    SharedPreferences.Editor editor = mPref.edit();
    editor.putString(SDK_TEST_SSOID, ssoid);
    editor.apply();
  }

  public static String getSdkTestSsoid(Context context) {
    inspect(context);
    // Returns "" when no ssoid has been stored.
    return mPref.getString(SDK_TEST_SSOID, "");
  }
}
