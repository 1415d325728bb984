// Stand-in for the MSP account SDK's AccountResponse bean.
package com.heytap.msp.account.bean;

public class AccountResponse {
    private String token;

    public String getToken() {
        return token;
    }
}
