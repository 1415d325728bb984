/*
 * Hashes a string's UTF-8 bytes with SHA-256 and returns the digest as lowercase hex, or an empty
 * string if anything throws.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.math.BigInteger;
import java.security.MessageDigest;

public abstract class ShaUtils {
    public static final String sha256Hex(String str) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            Intrinsics.checkNotNullExpressionValue(messageDigest, "getInstance(...)");
            byte[] bytes = str.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            byte[] digest = messageDigest.digest(bytes);
            Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
            // Signum 1 makes the digest read as positive. toString(16) drops leading zeros, so the
            // result is between 1 and 64 characters.
            String string = new BigInteger(1, digest).toString(16);
            Intrinsics.checkNotNull(string);
            return string;
        } catch (Exception e) {
            // Any exception is logged with a fixed tag and becomes an empty result instead of
            // propagating.
            Logger2.forest.log("ShaUtils", "ShaUtils");
            return "";
        }
    }
}
