// Stand-in for the MSP account SDK's AuthToken bean.
package com.heytap.msp.account.bean;

public class AuthToken {
    private String token;

    public String getToken() {
        return token;
    }
}
