// Stand-in for the MSP account SDK's AccountCountry bean.
package com.heytap.msp.account.bean;

public class AccountCountry {
    private String accountCountry;

    public String getAccountCountry() {
        return accountCountry;
    }
}
