// Stand-in for the smart-home IoT SDK's IAccountLoginStatusListener: receives the current account.
package com.heytap.smarthome.iot.account;

public interface IAccountLoginStatusListener {
    void onLoginStatus(AccountEntity accountEntity);
}
