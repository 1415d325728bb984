// Stand-in for the user-center SDK's XORUtils. The strings that callers pass are kept as given: this stand-in
// encodes and decodes nothing.
package com.platform.usercenter.tools.algorithm;

public final class XORUtils {
    private XORUtils() {
    }

    public static String encrypt(String text, int key) {
        return text;
    }
}
