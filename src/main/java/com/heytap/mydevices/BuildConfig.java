package com.heytap.mydevices;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.heytap.mydevices";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "ballTabletDomesticAall";

  public static final String FLAVOR_B = "ball";

  public static final String FLAVOR_product = "tablet";

  public static final String FLAVOR_region = "domestic";

  public static final String FLAVOR_apilevel = "aall";

  public static final boolean isTablet = true;

  public static final int VERSION_CODE = 1626000;

  public static final String VERSION_NAME = "16.26.0";
}
