// Stand-in for the MSP account SDK's UserName bean.
package com.heytap.msp.account.bean;

public class UserName {
    private String userName;

    public String getUserName() {
        return userName;
    }
}
