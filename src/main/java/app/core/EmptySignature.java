/*
 * Supplies a shared Glide Key that adds no bytes to the disk cache digest; callers share the one
 * INSTANCE.
 */
package app.core;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * 空的签名对象
 *
 */
public final class EmptySignature implements Key {
    public static final EmptySignature INSTANCE = new EmptySignature();

    public static EmptySignature getInstance() {
        return INSTANCE;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
