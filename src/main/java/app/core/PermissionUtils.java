/*
 * Static checks of whether the app holds various permissions. Each check runs against the
 * application context from BaseApplication and returns true only on PERMISSION_GRANTED. Most use
 * ContextCompat.checkSelfPermission with a fixed permission string. hasPermission takes any
 * permission name and asks the PackageManager about the app's package, and canDrawOverlays asks
 * Settings. Nothing is cached, so each call reflects the grant state at that moment.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import androidx.core.content.ContextCompat;
import kotlin.jvm.internal.Intrinsics;

import com.heytap.mydevices.common.BaseApplication;

public final class PermissionUtils {
    /**
     * Singleton instance; every method here is static and does not use it.
     */
    public static final PermissionUtils INSTANCE = new PermissionUtils();

    public static final boolean hasBluetoothConnectPermission() {
        int result = ContextCompat.checkSelfPermission(BaseApplication.INSTANCE.getContext(), "android.permission.BLUETOOTH_CONNECT");
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static final boolean hasBluetoothPrivilegedPermission() {
        int result = ContextCompat.checkSelfPermission(BaseApplication.INSTANCE.getContext(), "android.permission.BLUETOOTH_PRIVILEGED");
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static final boolean hasBluetoothScanPermission() {
        int result = ContextCompat.checkSelfPermission(BaseApplication.INSTANCE.getContext(), "android.permission.BLUETOOTH_SCAN");
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static final boolean canDrawOverlays() {
        return Settings.canDrawOverlays(BaseApplication.INSTANCE.getContext());
    }

    /**
     * Checks a permission name that the platform does not define; on a device where it is not
     * declared the check reports denied, so this returns false.
     */
    public static final boolean hasOppoComponentSafePermission() {
        int result = ContextCompat.checkSelfPermission(BaseApplication.INSTANCE.getContext(), "oppo.permission.OPPO_COMPONENT_SAFE");
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static final boolean hasPermission(String permission) {
        Intrinsics.checkNotNullParameter(permission, "permission");
        Context context = BaseApplication.INSTANCE.getContext();
        // Checks by package name rather than by the calling process, and logs the raw result code:
        // 0 for granted, -1 for denied.
        int result = context.getPackageManager().checkPermission(permission, context.getPackageName());
        Logger2.forest.log("PermissionUtils", "hasPermission result = " + result + " permission = " + permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static final boolean hasModifyAudioRoutingPermission() {
        int result = ContextCompat.checkSelfPermission(BaseApplication.INSTANCE.getContext(), "android.permission.MODIFY_AUDIO_ROUTING");
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static final boolean hasReadPhoneStatePermission() {
        int result = ContextCompat.checkSelfPermission(BaseApplication.INSTANCE.getContext(), "android.permission.READ_PHONE_STATE");
        return result == PackageManager.PERMISSION_GRANTED;
    }
}
