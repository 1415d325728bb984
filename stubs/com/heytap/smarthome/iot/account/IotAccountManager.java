// Stand-in for the smart-home IoT SDK's IotAccountManager: the SDK asks the host for the account through
// the provider that the host sets; with no provider set the answer is no account (null).
package com.heytap.smarthome.iot.account;

public final class IotAccountManager {
    private static final IotAccountManager INSTANCE = new IotAccountManager();

    private volatile AccountStatusProvider provider;

    public interface AccountStatusProvider {
        void requestLoginStatus(IAccountLoginStatusListener listener);
    }

    private IotAccountManager() {
    }

    public static IotAccountManager getInstance() {
        return INSTANCE;
    }

    public void setIAccountLoginStatusListener(AccountStatusProvider provider) {
        this.provider = provider;
    }

    public void getLoginStatus(IAccountLoginStatusListener listener) {
        AccountStatusProvider current = provider;
        if (current == null) {
            listener.onLoginStatus(null);
        } else {
            current.requestLoginStatus(listener);
        }
    }
}
