// Stand-in for the account SDK's AccountAgentInterface: the agent that a host implements to serve account calls.
package com.heytap.usercenter.accountsdk;

import android.content.Context;
import android.os.Handler;

import com.heytap.service.accountsdk.IStatistics;
import com.heytap.usercenter.accountsdk.http.AccountNameTask;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.SignInAccount;
import com.nearme.aidl.UserEntity;
import com.platform.usercenter.tools.env.IEnvConstant;

public interface AccountAgentInterface {
    void init(Context context, IStatistics statistics, IEnvConstant envConstant);

    void reqLogout(Context context, String appCode);

    String getAccountName(Context context, String appCode);

    String getUserName(Context context, String appCode);

    String getToken(Context context, String appCode);

    void reqReSignin(Context context, Handler handler, String appCode);

    boolean isLogin(Context context, String appCode);

    void reqToken(Context context, Handler handler, String appCode);

    void startAccountSettingActivity(Context context, String appCode);

    boolean hasUserCenterApp(Context context);

    String reqAccountCountry(Context context);

    boolean isSupportAccountCountry(Context context);

    AccountEntity getAccountEntity(Context context, String appCode);

    AccountResult getAccountResult(Context context, String appCode);

    void sendSingleReqMessage(UserEntity userEntity);

    void reqSignInAccount(Context context, String appCode, AccountNameTask.onReqAccountCallback<SignInAccount> callback);

    boolean isVersionUpV320(Context context);

    void getSignInAccount(Context context, String appCode, AccountNameTask.onReqAccountCallback<SignInAccount> callback);
}
