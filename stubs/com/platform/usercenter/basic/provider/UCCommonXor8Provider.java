// Stand-in for the user-center SDK's UCCommonXor8Provider. The strings that callers pass are kept as given:
// this stand-in decodes nothing.
package com.platform.usercenter.basic.provider;

public final class UCCommonXor8Provider {
    private UCCommonXor8Provider() {
    }

    public static String getNormalStrByDecryptXOR8(String text) {
        return text;
    }
}
