/*
 * Computes the SHA-256 of a package's first signing signature as lowercase hex, and registers it
 * with PermissionUtil when the package is not yet a trusted host. addTrustedSignature drives the
 * chain. getSignatureSha256ForPackage takes the application context's PackageManager,
 * getPackageInfoSafe fetches the package info, and sha256Hex digests the signature bytes through
 * toHexString. Each failure along the way is logged and becomes null, and a null or empty hash
 * stops registration.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.mydevices.common.BaseApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.brivirel.storage.util.PermissionUtil;

public final class SignatureUtils {

    public static final SignatureUtils instance = new SignatureUtils();

    public static final char[] hexDigits = "0123456789abcdef".toCharArray();


    public static final void addTrustedSignature(String appPackage) {
        Intrinsics.checkNotNullParameter(appPackage, "appPackage");
        PermissionUtil permissionUtil = PermissionUtil.INSTANCE;
        // The trust check runs with false as its third argument, and the hash is computed only
        // when that check fails.
        if (!permissionUtil.isTrustedHost(BaseApplication.INSTANCE.getContext(), appPackage, false)) {
            String signatureSha256ForPackage = getSignatureSha256ForPackage(appPackage);
            // TextUtils.isEmpty catches both null and an empty string, so a failed lookup
            // registers nothing.
            if (TextUtils.isEmpty(signatureSha256ForPackage)) {
                return;
            }
            permissionUtil.addAppSign(appPackage, signatureSha256ForPackage);
        }
    }

    /**
     * Each byte becomes two characters, high nibble first. For example, byte 0x3F gives value 63,
     * then digits[3]='3' and digits[15]='f', which produces "3f". Masking with 255 turns negative
     * bytes into 0..255, so the shift always indexes inside the 16-entry table.
     */
    public static final String toHexString(byte[] bytes) {
        int length = bytes.length;
        char[] hexChars = new char[length * 2];
        for (int i = 0; i < length; i++) {
            int value = bytes[i] & 255;
            int index = i * 2;
            char[] digits = hexDigits;
            hexChars[index] = digits[value >>> 4];
            hexChars[index + 1] = digits[value & 15];
        }
        return new String(hexChars);
    }

    public static final String getSignatureSha256(PackageManager packageManager, String packageName) {
        try {
            PackageInfo packageInfoSafe = getPackageInfoSafe(packageManager, packageName);
            if (packageInfoSafe == null) {
                return null;
            }
            Signature[] signatures = packageInfoSafe.signatures;
            // Only the first signature is hashed; when there are several signers, the rest are
            // ignored.
            if (signatures != null && signatures.length > 0) {
                return sha256Hex(signatures[0].toByteArray());
            }
            return null;
        } catch (Exception e) {
            Log.w("PermissionUtils", "getAppSignSha256 error", e);
            return null;
        }
    }

    public static final String getSignatureSha256ForPackage(String packageName) {
        Context context = BaseApplication.INSTANCE.getContext();
        PackageManager packageManager = context.getPackageManager();
        Intrinsics.checkNotNullExpressionValue(packageManager, "getPackageManager(...)");
        return getSignatureSha256(packageManager, packageName);
    }

    public static final PackageInfo getPackageInfoSafe(PackageManager packageManager, String packageName) {
        try {
            return packageManager.getPackageInfo(packageName, 64);
        } catch (Exception e) {
            Log.w("PermissionUtils", "getPackageInfo error", e);
            return null;
        }
    }

    /**
     * A null input returns null. Otherwise the result is 64 hex characters, because SHA-256
     * produces 32 bytes and each byte becomes two characters.
     */
    public static final String sha256Hex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(bytes);
            byte[] digest = messageDigest.digest();
            Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
            return toHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            Log.w("PermissionUtils", "getSha256 error", e);
            return null;
        }
    }
}
