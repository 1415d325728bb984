/*
 * Implements AccountAgentInterface by passing each account call either to AccountSdk, for
 * asynchronous requests, or to AccountWrapperExt, for synchronous reads. Most synchronous reads
 * first call hasUserCenterApp and return an empty string, false or null when it fails, so
 * AccountWrapperExt is reached only when that check finds a positive version code. Asynchronous
 * results come back through callbacks: reqToken and reqReSignin turn a BizResponse into an android
 * Message posted to the caller's Handler, and getSignInAccount passes a SignInAccount to the
 * caller's callback, building a not-logged-in one when the response is empty. The class keeps no
 * state of its own, so calls need no order and init only logs.
 */
package com.heytap.msp.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.heytap.msp.bean.BizResponse;
import com.heytap.msp.sdk.AccountSdk;
import com.heytap.msp.sdk.base.callback.Callback;
import com.heytap.msp.sdk.base.callback.NoMainThreadCallback;
import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.AppUtils;
import com.heytap.service.accountsdk.IStatistics;
import com.heytap.usercenter.accountsdk.AccountAgentInterface;
import com.heytap.usercenter.accountsdk.AccountResult;
import com.heytap.usercenter.accountsdk.http.AccountNameTask;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.SignInAccount;
import com.nearme.aidl.UserEntity;
import com.platform.usercenter.tools.env.IEnvConstant;

/** @note 调用AccountSdk的包装类 */
public class AccountWrapper implements AccountAgentInterface {
    /** 统一的TAG */
    private static final String ACCOUNT_WRAPPER = "AccountWrapper";

    /**
     * Logged in place of a result each time a guarded method stops because hasUserCenterApp
     * returned false.
     */
    private static final String NO_MSP = "No MSP APK";

    /**
     * Only logs; the context, statistics and environment arguments are ignored and nothing is
     * stored, so no other method depends on init having run.
     */
    @Override
    public void init(Context context, IStatistics iStatistics, IEnvConstant envConstant) {
        MspLog.d(ACCOUNT_WRAPPER, "init");
    }

    /**
     * Unlike the read methods, logout is sent to AccountSdk without the hasUserCenterApp check,
     * and the string argument is ignored.
     */
    @Override
    public void reqLogout(Context context, String s) {
        MspLog.d(ACCOUNT_WRAPPER, "reqLogout");
        AccountSdk.logout();
    }

    @Override
    @Deprecated
    // 废弃接口
    public String getAccountName(Context context, String s) {
        MspLog.d(ACCOUNT_WRAPPER, "getAccountName");
        // Any caller of this method gets a RuntimeException rather than a name, even when the
        // user-center app is present.
        throw new RuntimeException("AccountWrapper not implemented getAccountName()");
    }

    @Override
    @Deprecated
    // 废弃接口
    public String getUserName(Context context, String s) {
        MspLog.d(ACCOUNT_WRAPPER, "getUserName");
        if (!hasUserCenterApp(context)) {
            MspLog.d(ACCOUNT_WRAPPER, NO_MSP);
            return "";
        }
        return AccountWrapperExt.getUserName();
    }

    /**
     * The clientId argument is not used; the token comes from AccountWrapperExt as soon as the
     * installed-app check passes, otherwise the result is an empty string.
     */
    @Override
    public String getToken(Context context, String clientId) {
        MspLog.d(ACCOUNT_WRAPPER, "getToken");
        if (!hasUserCenterApp(context)) {
            MspLog.d(ACCOUNT_WRAPPER, NO_MSP);
            return "";
        }
        return AccountWrapperExt.getToken();
    }

    @Override
    public void reqReSignin(Context context, final Handler handler, String productId) {
        MspLog.d(ACCOUNT_WRAPPER, "reqReSignIn");
        AccountSdk.reqReSignIn(new Callback() {
            @Override
            public void callback(BizResponse bizResponse) {
                // A response code of 0 becomes the message's what value 40001000, and any other
                // code is passed through unchanged; for example a code of 0 gives what = 40001000
                // and a code of 5 gives what = 5. Message.obtain with a null target is fine
                // because handler.sendMessage sets the target.
                Message msg =
                        Message.obtain(
                                null,
                                bizResponse.getCode() == 0
                                        ? 40001000
                                        : bizResponse.getCode());
                msg.obj = bizResponse.getResponse();
                // The handler is used without a null check, so callers have to supply a non-null
                // Handler or the callback throws.
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public boolean isLogin(Context context, String s) {
        MspLog.d(ACCOUNT_WRAPPER, "isLogin");
        if (!hasUserCenterApp(context)) {
            MspLog.d(ACCOUNT_WRAPPER, NO_MSP);
            return false;
        }
        return AccountWrapperExt.isLogin();
    }

    @Override
    public void reqToken(Context context, final Handler handler, String appId) {
        MspLog.d(ACCOUNT_WRAPPER, "reqToken");
        // The first argument to AccountSdk.reqToken is always passed as null, and appId is not
        // forwarded.
        AccountSdk.reqToken(
                null,
                new Callback() {
                    @Override
                    public void callback(BizResponse response) {
                        // Same mapping as reqReSignin: success (0) is reported as 40001000 and
                        // every other code is left as is, so a receiver that switches on msg.what
                        // handles both methods alike.
                        int what =
                                response.getCode() == 0
                                        ? 40001000
                                        : response.getCode();
                        Message message = Message.obtain(null, what);
                        message.obj = response.getResponse();
                        handler.sendMessage(message);
                    }
                });
    }

    @Override
    public void startAccountSettingActivity(Context context, String str) {
        MspLog.d(ACCOUNT_WRAPPER, "startAccountSettingActivity");
        AccountSdk.startAccountSettingsActivity();
    }

    @Override
    public boolean hasUserCenterApp(Context context) {
        MspLog.d(ACCOUNT_WRAPPER, "hasUserCenterApp");
        // The presence check rests only on AppUtils.getMspAppVersionCode: any value above 0 counts
        // as installed, and 0 or a negative value counts as absent.
        return AppUtils.getMspAppVersionCode(context) > 0;
    }

    @Override
    public String reqAccountCountry(Context context) {
        MspLog.d(ACCOUNT_WRAPPER, "reqAccountCountry");
        if (!hasUserCenterApp(context)) {
            MspLog.d(ACCOUNT_WRAPPER, NO_MSP);
            return "";
        }
        return AccountWrapperExt.reqAccountCountry();
    }

    @Override
    public boolean isSupportAccountCountry(Context context) {
        MspLog.d(ACCOUNT_WRAPPER, "isSupportAccountCountry");
        if (!hasUserCenterApp(context)) {
            MspLog.d(ACCOUNT_WRAPPER, NO_MSP);
            return false;
        }
        return AccountWrapperExt.isSupportAccountCountry();
    }

    @Override
    public AccountEntity getAccountEntity(Context context, String s) {
        MspLog.d(ACCOUNT_WRAPPER, "getAccountEntity");
        if (!hasUserCenterApp(context)) {
            MspLog.d(ACCOUNT_WRAPPER, NO_MSP);
            return null;
        }
        return AccountWrapperExt.getAccountEntity();
    }

    @Override
    public AccountResult getAccountResult(Context context, String s) {
        MspLog.d(ACCOUNT_WRAPPER, "getAccountResult");
        if (!hasUserCenterApp(context)) {
            MspLog.d(ACCOUNT_WRAPPER, NO_MSP);
            return null;
        }
        return AccountWrapperExt.getAccountResult();
    }

    @Override
    public void sendSingleReqMessage(UserEntity userEntity) {
        // Only logs; the UserEntity argument is not read and nothing is sent.
        MspLog.d(ACCOUNT_WRAPPER, "sendSingleReqMessage");
    }

    @Override
    public void reqSignInAccount(
            Context context, String s, AccountNameTask.onReqAccountCallback<SignInAccount> callback) {
        MspLog.d(ACCOUNT_WRAPPER, "reqSignInAccount");
        // Like getAccountName, this always throws, so sign-in results can only be obtained through
        // getSignInAccount.
        throw new RuntimeException("AccountWrapper not implemented reqSignInAccount()");
    }

    @Override
    public boolean isVersionUpV320(Context context) {
        MspLog.d(ACCOUNT_WRAPPER, "isVersionUpV320");
        // Returns true for every context without checking anything installed.
        return true;
    }

    @Override
    public void getSignInAccount(
            Context context, String s, AccountNameTask.onReqAccountCallback<SignInAccount> callback) {
        MspLog.d(ACCOUNT_WRAPPER, "getSignInAccount");
        AccountSdk.getSignInAccount(
                new NoMainThreadCallback() {
                    @Override
                    public void callback(BizResponse bizResponse) {
                        MspLog.d(
                                ACCOUNT_WRAPPER,
                                "getSignInAccount Response is Null:" + (bizResponse.getResponse() == null));
                        // The cast assumes the response is a SignInAccount; any other non-null
                        // type would throw ClassCastException inside the callback.
                        SignInAccount response = (SignInAccount) bizResponse.getResponse();
                        // A null response is reported as a logged-out account with result code
                        // "1001" (ACCOUNT_NOT_LOGIN), so the caller's callback always receives a
                        // non-null SignInAccount.
                        if (response == null) {
                            // 无返回时按未登录处理
                            response = new SignInAccount();
                            response.isLogin = false;
                            response.resultCode = AccountConstant.SignInAccountResultCode.ACCOUNT_NOT_LOGIN;
                            response.resultMsg = "帐号未登录";
                        }
                        callback.onReqFinish(response);
                    }
                });
    }
}
