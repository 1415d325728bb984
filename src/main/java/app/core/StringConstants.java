/*
 * Exposes thirteen static getters. Each passes one fixed encoded literal to
 * UCCommonXor8Provider.getNormalStrByDecryptXOR8 and returns the result unchanged. Nothing is
 * cached, so every call decodes its literal again; callers that need a value repeatedly can keep
 * the returned string.
 */
package app.core;

import com.platform.usercenter.basic.provider.UCCommonXor8Provider;

public abstract class StringConstants {

    /**
     * Some getters are final and others are not; for static methods, final only stops a subclass
     * from hiding the method.
     */
    public static final String getString0() {
        String decrypted = UCCommonXor8Provider.getNormalStrByDecryptXOR8(
                "kge&fmizem&{mz~mz&gxxg{mz~akmjqixxkglm");
        return decrypted;
    }

    public static final String getString1() {
        String decrypted = UCCommonXor8Provider.getNormalStrByDecryptXOR8(
                "kge&fmizem&{mz~mz&gxxg{mz~akm");
        return decrypted;
    }

    public static String getString2() {
        String decrypted = UCCommonXor8Provider.getNormalStrByDecryptXOR8(
                "kge&fmizem&iald&AI{c[aofafJqIxxKglm");
        return decrypted;
    }

    public static String getString3() {
        String decrypted = UCCommonXor8Provider.getNormalStrByDecryptXOR8(
                "kge&fmizem&iald&AI{c[aofaf");
        return decrypted;
    }

    public static String getString4() {
        // The doubled backslash in this literal is a Java escape, so the provider receives a
        // single backslash character.
        String decrypted = UCCommonXor8Provider.getNormalStrByDecryptXOR8(
                "kge&fmizem&iald&AI{c\\gcmfJqIxxKglm");
        return decrypted;
    }

    public static String getString5() {
        // Like getString4, this literal contains an escaped backslash that reaches the provider as
        // one character.
        String decrypted = UCCommonXor8Provider.getNormalStrByDecryptXOR8(
                "kge&fmizem&iald&AI{c\\gcmf");
        return decrypted;
    }

    public static String getString6() {
        String decrypted = UCCommonXor8Provider.getNormalStrByDecryptXOR8(
                "kge&fmizem&iald&AKiddJikc");
        return decrypted;
    }

    public static String getString7() {
        // What each getter returns depends entirely on the provider's decoding, since this class
        // adds no processing of its own.
        String decrypted = UCCommonXor8Provider.getNormalStrByDecryptXOR8(
                "IxxKglm");
        return decrypted;
    }

    public static String getString8() {
        String decrypted = UCCommonXor8Provider.getNormalStrByDecryptXOR8(
                "kgf|mf|2''kge&gxxg&{mz~akm&ikkg}f|&|gcmfxzg~almz");
        return decrypted;
    }

    public static final String getString9() {
        String decrypted = UCCommonXor8Provider.getNormalStrByDecryptXOR8(
                "kgf|mf|2''kge&gxxg&}{mzkmf|mz&ikkg}f|afng");
        return decrypted;
    }

    public static final String getString10() {
        String decrypted = UCCommonXor8Provider.getNormalStrByDecryptXOR8(
                "gxxg&af|mf|&ik|agf&{mdmk|&ikkg}f|");
        return decrypted;
    }

    public static final String getString11() {
        String decrypted = UCCommonXor8Provider.getNormalStrByDecryptXOR8(
                "gxxg&af|mf|&ik|agf&n}fk|agffi~aoi|agf");
        return decrypted;
    }

    public static final String getString12() {
        String decrypted = UCCommonXor8Provider.getNormalStrByDecryptXOR8(
                "kge&gxxg&{mz~akm&ikkg}f|&}xli|mikkg}f|afngzmkma~mz");
        return decrypted;
    }
}
