/*
 * Answers whether a usable account or user-center app is installed and whether the device brand is
 * one of a fixed set. The package-name constants are stored in the form
 * UCCommonXor8Provider.getNormalStrByDecryptXOR8 reads, and each method converts them with that
 * call just before asking DeviceUtils.isSupport about them. getSupportUcPackageName tries six
 * candidates in a fixed order and returns the first one accepted, and isSupport and isSupportUc
 * are built on it. The brand check compares an MD5 digest of the uppercased Build.BRAND with three
 * fixed digests, and hasComponentEnabled reads the package enabled state from PackageManager.
 */
package com.heytap.msp.account;

import androidx.annotation.Keep;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.DeviceUtils;
import com.heytap.msp.sdk.base.common.util.Md5Util;
import com.platform.usercenter.basic.provider.UCCommonXor8Provider;

import java.io.IOException;

/** @note 支持的biz业务帮助类 */
@Keep
public class BizSupportUtil {

    private static final String TAG = "BizSupportUtil";

    /**
     * None of these constants is used as a package name directly; each is first passed through
     * getNormalStrByDecryptXOR8. Only the constant on the next line is public, so code outside
     * this class can use it too.
     */
    private static final String OPLUS_ACCOUNT_PACKAGE_NAME = "kge&gxd}{&ikkg}f|";
    public static final String OP_ACCOUNT_PACKAGE_NAME = "kge&gfmxd}{&ikkg}f|";
    private static final String OPPO_USER_CENTER_PACKAGE_NAME = "kge&gxxg&}{mzkmf|mz";
    private static final String HEYTAP_USER_CENTER_PACKAGE_NAME = "kge&`mq|ix&}{mzkmf|mz";
    private static final String HEYTAP_VIP_ACCOUNT_PACKAGE_NAME = "kge&`mq|ix&~ax";
    private static final String OPLUS_VIP_PACKAGE_NAME = "kge&gxd}{&~ax";
    /**
     * The only brand digest kept in a field; the other two are inline literals in isHeytapBrand.
     */
    private static final String OP_BRAND = "5836b6c1f251363d1ebc8e1c2e1fb9b9";

    /** @note 获取不同业务的用户中心包名 */
    public static String getSupportUcPackageName(Context context) {
        String oplusAccountPkgName =
                UCCommonXor8Provider.getNormalStrByDecryptXOR8(OPLUS_ACCOUNT_PACKAGE_NAME);
        MspLog.d(TAG, "oplusAccountPkgName:" + oplusAccountPkgName);
        // The order of the checks sets priority: if several candidates pass, the earliest one is
        // returned. The two VIP packages come after the three user-center packages, and the public
        // account package is tried last.
        if (DeviceUtils.isSupport(context, oplusAccountPkgName)) {
            return oplusAccountPkgName;
        }
        String ucPkgName = UCCommonXor8Provider.getNormalStrByDecryptXOR8(OPPO_USER_CENTER_PACKAGE_NAME);
        MspLog.d(TAG, "ucPkgName:" + ucPkgName);
        if (DeviceUtils.isSupport(context, ucPkgName)) {
            return ucPkgName;
        }
        String heytapPkgName =
                UCCommonXor8Provider.getNormalStrByDecryptXOR8(HEYTAP_USER_CENTER_PACKAGE_NAME);
        MspLog.d(TAG, "heytapPkgName:" + heytapPkgName);
        if (DeviceUtils.isSupport(context, heytapPkgName)) {
            return heytapPkgName;
        }
        // 如果VIP APK存在，也认为用户中心存在
        String heytapVipPkgName =
                UCCommonXor8Provider.getNormalStrByDecryptXOR8(HEYTAP_VIP_ACCOUNT_PACKAGE_NAME);
        MspLog.d(TAG, "heytapVipPkgName:" + heytapVipPkgName);
        if (DeviceUtils.isSupport(context, heytapVipPkgName)) {
            return heytapVipPkgName;
        }
        // 如果VIP APK存在，也认为用户中心存在
        String oplusVipPkgName = UCCommonXor8Provider.getNormalStrByDecryptXOR8(OPLUS_VIP_PACKAGE_NAME);
        MspLog.d(TAG, "oplusVipPkgName:" + oplusVipPkgName);
        if (DeviceUtils.isSupport(context, oplusVipPkgName)) {
            return oplusVipPkgName;
        }
        String opPkgName = UCCommonXor8Provider.getNormalStrByDecryptXOR8(OP_ACCOUNT_PACKAGE_NAME);
        MspLog.d(TAG, "opPkgName:" + opPkgName);
        if (DeviceUtils.isSupport(context, opPkgName)) {
            return opPkgName;
        }
        // An empty string means no candidate passed, and isSupportUc relies on that, through
        // TextUtils.isEmpty, to mean false.
        return "";
    }

    /** @note 是否支持当前操作 */
    public static boolean isSupport(Context context) {
        // isSupportOp runs first and is cheap, but getSupportUcPackageName also checks the same
        // package as its last candidate, so isSupportUc alone would give the same answer and the
        // first call only saves the five earlier lookups when that package is present.
        return isSupportOp(context) || isSupportUc(context);
    }

    /** @note 是否存在支持的用户中心应用 */
    public static boolean isSupportUc(Context context) {
        String ucPkgName = getSupportUcPackageName(context);
        return !TextUtils.isEmpty(ucPkgName);
    }

    /** @note 是否存在对应的账号应用 */
    public static boolean isSupportOp(Context context) {
        String opPkgName = UCCommonXor8Provider.getNormalStrByDecryptXOR8(OP_ACCOUNT_PACKAGE_NAME);
        return DeviceUtils.isSupport(context, opPkgName);
    }

    /** 是否存在VIP应用 */
    public static boolean isSupportHeyTapVip(Context context) {
        // 如果VIP APK存在，也认为用户中心存在
        String heytapVipPkgName =
                UCCommonXor8Provider.getNormalStrByDecryptXOR8(HEYTAP_VIP_ACCOUNT_PACKAGE_NAME);
        // The if/else only mirrors the result of DeviceUtils.isSupport for the VIP package, which
        // getSupportUcPackageName also accepts as a user-center app.
        if (DeviceUtils.isSupport(context, heytapVipPkgName)) {
            return true;
        }
        return false;
    }

    /** @note 按品牌名的MD5判断是否为指定品牌机型 */
    public static boolean isHeytapBrand() {
        String brand = Build.BRAND;
        try {
            // The brand is uppercased before hashing, so the check ignores case; Build.BRAND is
            // assumed non-null, because toUpperCase would throw otherwise.
            String md5Digest = Md5Util.md5Digest(brand.toUpperCase());
            return TextUtils.equals("67843bc0e7e7b09cc369beabf05e9d30", md5Digest)
                    || TextUtils.equals("60c89617499cd5202c71062b5f22087d", md5Digest)
                    || TextUtils.equals(OP_BRAND, md5Digest);
        } catch (IOException e) {
            // When hashing fails with an IOException, the stack trace is printed and control
            // reaches the final return, so the device is treated as not matching.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 该服务app是否可用
     */
    public static boolean hasComponentEnabled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // getApplicationEnabledSetting throws IllegalArgumentException for a package that is not
        // installed, and nothing here catches it, so callers should check that the package exists
        // first.
        int state = packageManager.getApplicationEnabledSetting(packageName);
        // Both the explicit enabled state and the default state (an app never changed by the user)
        // count as enabled; every disabled state returns false.
        return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
    }
}
