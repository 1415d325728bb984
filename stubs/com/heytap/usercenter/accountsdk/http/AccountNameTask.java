// Stand-in for the account SDK's AccountNameTask; callers use only its result callback.
package com.heytap.usercenter.accountsdk.http;

public class AccountNameTask {
    public interface onReqAccountCallback<T> {
        void onReqFinish(T result);
    }
}
