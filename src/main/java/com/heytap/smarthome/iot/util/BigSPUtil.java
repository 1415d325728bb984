/*
 * Typed read, write, remove and clear helpers over a second private preferences file named after
 * the package plus "_big_prefs", kept separate from the "_main_prefs" file. init must run first,
 * because every call looks up the file through the stored context. Each call fetches the
 * SharedPreferences again, and all writes use apply, which returns before the value reaches disk.
 */
package com.heytap.smarthome.iot.util;

import android.content.Context;
import android.content.SharedPreferences;

public class BigSPUtil {

  private static Context sContext;

  public static void init(Context context){
    // Keeps the application context, so a passed-in Activity is not held by this static field.
    sContext = context.getApplicationContext();
  }

  public final static String CLIENT_ID = "client_id";
  public final static String CLIENT_SSOID = "client_ssoid";
  public final static String CLIENT_TOKEN = "client_token";

  public final static String BRAND_LIST = "brand_list";

  public static int queryIntValue(String tag, int defaultValue) {
    return getMainSharedPreferences().getInt(tag, defaultValue);
  }

  public static long queryLongValue(String tag, long defaultValue) {
    return getMainSharedPreferences().getLong(tag, defaultValue);
  }

  public static int queryIntValue(String tag) {
    // Missing int and long keys read as 0, missing strings as null and missing booleans as false.
    return queryIntValue(tag, 0);
  }

  public static long queryLongValue(String tag) {
    return queryLongValue(tag, 0L);
  }

  public static String queryValue(String tag, String defaultValue) {
    return getMainSharedPreferences().getString(tag, defaultValue);
  }

  public static boolean queryBooleanValue(String tag, boolean defaultValue) {
    return getMainSharedPreferences().getBoolean(tag, defaultValue);
  }

  public static String queryValue(String tag) {
    return queryValue(tag, null);
  }

  public static boolean queryBooleanValue(String tag) {
    return queryBooleanValue(tag, false);
  }

  public static void keepShared(String tag, String value) {
    getMainSharedPreferences().edit().putString(tag, value).apply();
  }

  public static void keepShared(String tag, int value) {
    getMainSharedPreferences().edit().putInt(tag, value).apply();
  }

  public static void keepShared(String tag, long value) {
    getMainSharedPreferences().edit().putLong(tag, value).apply();
  }

  public static void keepShared(String tag, Integer value) {
    // The Integer is unboxed by putInt, so passing null throws NullPointerException.
    getMainSharedPreferences().edit().putInt(tag, value).apply();
  }

  public static void keepShared(String tag, boolean value) {
    getMainSharedPreferences().edit().putBoolean(tag, value).apply();
  }

  public static void clearAllValue() {
    // Removes every key in the "_big_prefs" file, including the client id, ssoid and token
    // entries.
    getMainSharedPreferences().edit().clear().apply();
  }


  public static void deleteValue(String key) {
    getMainSharedPreferences().edit().remove(key).apply();
  }

  private static SharedPreferences getMainSharedPreferences() {
    // Throws NullPointerException if init has not been called.
    return sContext.getSharedPreferences(sContext.getPackageName() + "_big_prefs",
        Context.MODE_PRIVATE);
  }
}
