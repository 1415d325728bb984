/*
 * Checks for and launches the account app through implicit intents whose action strings are
 * produced at runtime by XOR helpers.
 */
package com.heytap.msp.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.heytap.msp.sdk.base.common.log.MspLog;
import com.platform.usercenter.basic.provider.UCCommonXor8Provider;
import com.platform.usercenter.tools.algorithm.XORUtils;

public abstract class OpHelper {
    public static boolean isHeyTapAppSupported(Context context) {
        boolean isHeyTapAppSupported = false;
        try {
            // The result is true only if at least one activity answers the intent under
            // MATCH_DEFAULT_ONLY; any exception is logged and reported as false.
            isHeyTapAppSupported = context.getPackageManager().queryIntentActivities(new Intent(
                    UCCommonXor8Provider.getNormalStrByDecryptXOR8("")), PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
        } catch (Exception e) {
            MspLog.e("ophelper", "isSupportHeyTapApp not support: " + e.getMessage());
        }
        return isHeyTapAppSupported;
    }

    public static void launchHeyTapApp(Context context) {
        Intent intent = new Intent();
        intent.setAction(XORUtils.encrypt("", 8));
        intent.putExtra("extra_request_from", "nearme_sdk");
        intent.putExtra("extra_package_name", context.getPackageName());
        // Only a non-Activity context gets this flag; an Activity context starts the target
        // without it.
        if (!(context instanceof Activity)) {
            intent.setFlags(268435456);
        }
        // startActivity throws if nothing handles the intent, so isHeyTapAppSupported can be
        // checked first.
        context.startActivity(intent);
    }
}
