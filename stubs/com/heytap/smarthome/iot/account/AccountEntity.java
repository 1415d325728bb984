// Stand-in for the smart-home IoT SDK's AccountEntity: the account (token, ssoid, device id, login state)
// that the host hands to the SDK.
package com.heytap.smarthome.iot.account;

public class AccountEntity {
    private String token;
    private String ssoid;
    private String deviceId;
    private boolean login;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSsoid() {
        return ssoid;
    }

    public void setSsoid(String ssoid) {
        this.ssoid = ssoid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }
}
