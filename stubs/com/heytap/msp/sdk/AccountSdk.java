// Stand-in for the MSP account SDK's AccountSdk. No account service runs on this device: nobody is signed in.
// Queries answer at once: isLogin and isSupportAccountCountry with code 0 and false; calls that need a
// signed-in account (token, entity, user name, country, sign-in) with CODE_NOT_SIGNED_IN and no payload.
package com.heytap.msp.sdk;

import android.content.Context;

import com.heytap.msp.bean.BizResponse;
import com.heytap.msp.sdk.account.AccountConfig;
import com.heytap.msp.sdk.base.callback.Callback;

public final class AccountSdk {
    private static final int CODE_NOT_SIGNED_IN = -1;
    private static final String NOT_SIGNED_IN = "no account signed in";

    private AccountSdk() {
    }

    public static void init(Context context, AccountConfig accountConfig) {
    }

    private static void notSignedIn(Callback callback) {
        callback.callback(new BizResponse(CODE_NOT_SIGNED_IN, NOT_SIGNED_IN, null));
    }

    public static void isLogin(Callback callback) {
        callback.callback(new BizResponse(0, "", Boolean.FALSE));
    }

    public static void isSupportAccountCountry(Callback callback) {
        callback.callback(new BizResponse(0, "", Boolean.FALSE));
    }

    public static void getToken(Callback callback) {
        notSignedIn(callback);
    }

    public static void reqToken(String appId, Callback callback) {
        notSignedIn(callback);
    }

    public static void refreshToken(Callback callback) {
        notSignedIn(callback);
    }

    public static void reqReSignIn(Callback callback) {
        notSignedIn(callback);
    }

    public static void getSignInAccount(Callback callback) {
        notSignedIn(callback);
    }

    public static void getAccountEntity(Callback callback) {
        notSignedIn(callback);
    }

    public static void getAccountResult(Callback callback) {
        notSignedIn(callback);
    }

    public static void getUserName(Callback callback) {
        notSignedIn(callback);
    }

    public static void reqAccountCountry(Callback callback) {
        notSignedIn(callback);
    }

    public static void logout() {
    }

    public static void startAccountSettingsActivity() {
    }

    public static void removeAllCallbacks() {
    }
}
