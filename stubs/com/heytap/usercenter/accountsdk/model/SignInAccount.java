// Stand-in for the account SDK's SignInAccount: sign-in state with its result code and message.
package com.heytap.usercenter.accountsdk.model;

public class SignInAccount {
    public boolean isLogin;
    public String resultCode;
    public String resultMsg;
}
