// Stand-in for the account SDK's UCAccountXor8Provider: names the account-logout broadcast action. This
// stand-in gives the logout action that the callers also name in plain text.
package com.heytap.usercenter.accountsdk.utils;

public final class UCAccountXor8Provider {
    private UCAccountXor8Provider() {
    }

    public static String getProviderUsercenterAccountLogoutXor8() {
        return "com.heytap.usercenter.account_logout";
    }
}
