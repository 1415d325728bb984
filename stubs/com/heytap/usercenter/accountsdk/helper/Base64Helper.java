// Stand-in for the account SDK's Base64Helper: decodes Base64 text to a UTF-8 string ("" when it is not Base64).
package com.heytap.usercenter.accountsdk.helper;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class Base64Helper {
    private Base64Helper() {
    }

    public static String base64Decode(String text) {
        try {
            return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
