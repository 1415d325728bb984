package app.core;

import kotlin.jvm.internal.Intrinsics;

import java.math.BigInteger;
import java.security.MessageDigest;

public abstract class ShaUtils {
    public static final String sha256Hex(String str) {
        Intrinsics.g(str, "<this>");
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            Intrinsics.f(messageDigest, "getInstance(...)");
            byte[] bytes = str.getBytes(Charsets.b);
            Intrinsics.f(bytes, "getBytes(...)");
            byte[] digest = messageDigest.digest(bytes);
            Intrinsics.f(digest, "digest(...)");
            // Digest is read as unsigned; leading zero digits are dropped, so the result can be
            // shorter than 64 characters.
            String string = new BigInteger(1, digest).toString(16);
            Intrinsics.d(string);
            return string;
        } catch (Exception e) {
            Logger2.forest.log("ShaUtils", "ShaUtils");
            // On any exception, an empty string is returned.
            return "";
        }
    }
}
